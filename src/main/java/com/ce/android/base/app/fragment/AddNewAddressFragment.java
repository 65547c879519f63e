/*
 * Collects an address in a dialog and turns it into an add, edit or delete request to the address
 * service. Saving checks the text, then either reuses a copy of the unchanged entry or geocodes
 * the text on a background task; onAddressResolved fills in alias and apartment. The chosen
 * request is kept in pendingAction and pendingAddress so that, when the service is not yet bound,
 * binding it and receiving the connection replay sendRequest. The service's success and error
 * callbacks end the progress dialog and clear the pending request. On success the dialog is
 * dismissed; on error an alert is shown.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Dialog of My Addresses that adds a delivery address, or edits or deletes the tapped one,
 * through a bound AddressesService. The address is typed, or picked with the Places search when
 * the brand geocodes with Google, and is then geocoded into street, city, state, postal code and
 * coordinates (as the delivery tab does). Closing the dialog, after a change or not, is reported
 * to the DismissListener.
 */
public class AddNewAddressFragment extends DialogFragment implements AddressActionsListener {

    /**
     * This is the tag used when the fragment is shown.
     */
    public static final String TAG = AddNewAddressFragment.class.getName();

    /**
     * onActivityResult matches this code to recognise the Places search result.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 1;

    /** The pending request, repeated once the service is bound. */
    private enum Action { ADD, EDIT, DELETE }

    public interface DismissListener {
        /**
         * Invoked when the dialog closes.
         */
        void onDismiss();
    }

    /**
     * These are set only by getInstance; onCreateView falls back to getActivity() when activity is
     * still null.
     */
    private Activity activity;
    private List<Address> addresses;
    /**
     * This is an index into addresses and is read only in edit mode.
     */
    private int position;
    private boolean isEditMode;
    private boolean isDeleteEnabled;
    private DismissListener dismissListener;

    /**
     * Keeping the inflated view means a second onCreateView call returns it without inflating or
     * wiring listeners again.
     */
    private View rootView;
    private EditText aliasEditText;
    private EditText addressEditText;
    private EditText aptEditText;
    private ProgressDialog progressDialog;

    /** Coordinates of the picked place, when the Places search gave them. */
    private LatLng pickedLatLng;
    /** The address text of the edited entry as first shown; unchanged text needs no geocoding. */
    private String originalAddressText;

    /**
     * Null until the connection delivers the service, and null again after a disconnect, which
     * makes the next sendRequest bind again.
     */
    private AddressesService addressesService;
    /**
     * Holds what bindService returned; onDestroy unbinds only when this is true.
     */
    private boolean isServiceBound;
    /**
     * Null whenever no request is waiting or in flight; the success and error paths reset it.
     */
    private Action pendingAction;
    private Address pendingAddress;

    private ServiceConnection addressesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            addressesService = (AddressesService) ((LocalBinder<?>) binder).getService();
            // A connection that arrives with no pending request registers nothing and sends
            // nothing.
            if (addressesService != null && pendingAction != null) {
                addressesService.setAddressActionsListener(AddNewAddressFragment.this);
                sendRequest();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addressesService = null;
        }
    };

    /**
     * @param activity        the host, which the address service is bound to
     * @param addresses       the user's addresses (null when adding)
     * @param position        the index of the address to edit in addresses
     * @param isEditMode      true to edit the address at position, false to add a new one
     * @param isDeleteEnabled true to offer deleting the address at position
     * @param dismissListener told whenever the dialog closes
     */
    public static AddNewAddressFragment getInstance(Activity activity, List<Address> addresses, int position,
                                                    boolean isEditMode, boolean isDeleteEnabled,
                                                    DismissListener dismissListener) {
        AddNewAddressFragment fragment = new AddNewAddressFragment();
        fragment.activity = activity;
        fragment.addresses = addresses;
        fragment.position = position;
        // Edit mode needs a real entry. For example, isEditMode true with two addresses and
        // position 3, or with addresses null, falls back to adding.
        fragment.isEditMode = isEditMode && addresses != null && position < addresses.size();
        // Deleting is offered only for an existing entry, so it also requires edit mode.
        fragment.isDeleteEnabled = isDeleteEnabled && fragment.isEditMode;
        fragment.dismissListener = dismissListener;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by onActivityCreated, so its window attributes can take the animation
        // style here.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_add_new_address, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                // requestFeature has to run before the dialog's content is set, which is why it
                // sits here before the view is returned.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
            if (activity == null) {
                activity = getActivity();
            }

            TextView titleTextView = (TextView) rootView.findViewById(R.id.add_address_title);
            aliasEditText = (EditText) rootView.findViewById(R.id.add_address_alias_edit_text);
            addressEditText = (EditText) rootView.findViewById(R.id.add_address_edit_text);
            aptEditText = (EditText) rootView.findViewById(R.id.add_address_apt_edit_text);
            Button saveButton = (Button) rootView.findViewById(R.id.add_address_save_button);
            Button deleteButton = (Button) rootView.findViewById(R.id.add_address_delete_button);

            CommonUtils.setTextViewStyle(activity.getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), aliasEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), addressEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), aptEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), saveButton, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), deleteButton, TextViewUtils.TextViewTypes.BUTTON);

            titleTextView.setText(isEditMode ? R.string.add_address_edit_title_text : R.string.add_address_new_title_text);
            if (isEditMode) {
                Address address = addresses.get(position);
                aliasEditText.setText(address.getAddressAlias());
                // saveAddress compares against this text to skip geocoding. For example, street1
                // "12", street2 "Main St", city "Town", state "ST" and postal code "00001" are
                // shown as "12 Main St, Town, ST 00001".
                originalAddressText = formatAddress(address);
                addressEditText.setText(originalAddressText);
                aptEditText.setText(address.getAptSuite());
            }

            // With Google geocoding the field opens the Places search instead of the keyboard, as
            // in the delivery tab; otherwise the address is typed.
            if (IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE.equals(AppConfigs.getPlaceClientType()) && Places.isInitialized()) {
                // When the field cannot take focus the keyboard never opens, so a tap only runs
                // the click listener that opens the search.
                addressEditText.setFocusable(false);
                addressEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAutocompleteActivity();
                    }
                });
            }

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAddress();
                }
            });
            deleteButton.setVisibility(isDeleteEnabled ? View.VISIBLE : View.GONE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting skips geocoding: the stored entry itself is the pending address,
                    // and only its id is sent.
                    pendingAction = Action.DELETE;
                    pendingAddress = addresses.get(position);
                    sendRequest();
                }
            });
            rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // By onResume the dialog window exists, so it can be stretched to the screen width with
        // its height fitted to the content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This fires on every close: after a successful request, the close button, or any other
        // dismissal.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The progress dialog is closed and the service unbound here. An unbind failure is only
        // logged, and the flag is cleared either way.
        stopProgressDialog();
        if (isServiceBound) {
            try {
                activity.unbindService(addressesServiceConnection);
            } catch (Exception e) {
                Log.v(TAG, "Exception Occurred:" + e.getMessage());
            }
            isServiceBound = false;
        }
        super.onDestroy();
    }

    private void startAutocompleteActivity() {
        // LAT_LNG is requested so the picked place's coordinates can be kept in pickedLatLng.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        // The search opens pre-filled with the current field text.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setInitialQuery(addressEditText.getText().toString())
                .setTypeFilter(TypeFilter.ADDRESS)
                .build(activity);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked place's address replaces the field text, and its coordinates go to
                // GeocodeTask as a fallback and as the stored position.
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.d(TAG, "Place picked: " + place.getAddress() + "," + place.getLatLng());
                pickedLatLng = place.getLatLng();
                addressEditText.setText(place.getAddress());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Log.e(TAG, "Error getting autocomplete prediction: " + Autocomplete.getStatusFromIntent(data));
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An edit that keeps the address text only renames it or changes the apartment; a new text is
     * geocoded first.
     */
    private void saveAddress() {
        // Leading and trailing spaces are dropped, so text of only spaces counts as empty and
        // shows the empty-address error.
        String addressText = addressEditText.getText().toString().trim();
        if (addressText.isEmpty()) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getString(R.string.order_delivery_empty_address_error_text));
            return;
        }
        CommonUtils.hideSoftKeyboard(activity);
        // An unchanged edit reuses a copy of the stored entry, so setting alias and apartment
        // later does not touch the list entry before the request is sent.
        if (isEditMode && addressText.equals(originalAddressText)) {
            onAddressResolved(copyOf(addresses.get(position)));
        } else {
            showProgressDialog();
            // The task gets the application context and a weak reference to this fragment; its
            // result comes back through onAddressResolved on the main thread.
            new GeocodeTask(activity.getApplicationContext(), addressText, pickedLatLng, this).execute();
        }
    }

    /**
     * Fills in the alias and apartment and sends the add or edit request. Without an alias the
     * address is named as the delivery tab names the addresses it saves.
     */
    private void onAddressResolved(Address address) {
        stopProgressDialog();
        // A null address means geocoding found nothing or could not run.
        if (address == null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getString(R.string.order_delivery_address_error));
            return;
        }
        String apt = aptEditText.getText().toString().trim();
        String alias = aliasEditText.getText().toString().trim();
        if (alias.isEmpty()) {
            // Apartment, house number and street are joined with commas, leaving out blanks. For
            // example, apt "4B", street1 "12" and street2 "Main St" give "4B,12,Main St"; with no
            // apartment the alias is "12,Main St".
            alias = join(join(apt, address.getStreet1(), ","), address.getStreet2(), ",");
        }
        if (isEditMode) {
            // A geocoded Address has no id, so the edited entry's id is carried over to update the
            // same record.
            address.setAddressId(addresses.get(position).getAddressId());
        }
        address.setAptSuite(apt);
        address.setAddressAlias(alias);
        // An empty city is filled with the state value.
        if (address.getCity() == null || address.getCity().isEmpty()) {
            address.setCity(address.getState());
        }
        pendingAddress = address;
        pendingAction = isEditMode ? Action.EDIT : Action.ADD;
        sendRequest();
    }

    /**
     * Sends the pending request with the bound service, or binds it first; the connection then
     * calls this again.
     */
    private void sendRequest() {
        // With no connection an alert is shown and nothing is sent, but pendingAction stays set.
        if (!CommonUtils.isConnectionAvailable(activity)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        // Binding is asynchronous, so this call returns here. onServiceConnected calls sendRequest
        // again once the service arrives.
        if (addressesService == null) {
            isServiceBound = activity.bindService(new Intent(activity, AddressesService.class),
                    addressesServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        try {
            // The listener is set again before every request so that results come back to this
            // fragment.
            addressesService.setAddressActionsListener(this);
            if (pendingAction == Action.ADD) {
                addressesService.addNewAddress(pendingAddress);
            } else if (pendingAction == Action.EDIT) {
                // The edit request carries the user's list with the edited entry replaced.
                List<Address> editedAddresses = new ArrayList<>(addresses);
                // The edit is made on a copy of the list, so addresses keeps the old entry until
                // the service has taken the request.
                editedAddresses.set(position, pendingAddress);
                addressesService.editAddress(editedAddresses);
            } else {
                // The only action left here is DELETE, which sends just the address id.
                addressesService.deleteAddress(pendingAddress.getAddressId());
            }
            // The progress dialog is shown after the request is issued; if one is already showing,
            // nothing new is created.
            showProgressDialog();
        } catch (IncentivioException e) {
            // A failure to send goes down the same path as a failure reported by the service.
            Log.e(TAG, e.getErrorMessage());
            onActionError(e);
        }
    }

    private void onActionSuccess() {
        stopProgressDialog();
        pendingAction = null;
        // The result can arrive after the fragment is detached; only an attached fragment
        // dismisses, which in turn tells the DismissListener.
        if (isAdded()) {
            dismiss();
        }
    }

    private void onActionError(IncentivioException exception) {
        stopProgressDialog();
        pendingAction = null;
        if (!isAdded()) {
            return;
        }
        // The exception's own description is preferred; with no exception or no description, a
        // generic error is shown.
        if (exception != null && exception.getErrorDescription(activity) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    exception.getErrorDescription(activity));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * All six service callbacks collapse into one success path and one error path, whatever the
     * action was.
     */
    @Override
    public void onAddAddressSuccess() {
        onActionSuccess();
    }

    @Override
    public void onAddAddressError(IncentivioException exception) {
        onActionError(exception);
    }

    @Override
    public void onEditAddressSuccess() {
        onActionSuccess();
    }

    @Override
    public void onEditAddressError(IncentivioException exception) {
        onActionError(exception);
    }

    @Override
    public void onDeleteAddressSuccess() {
        onActionSuccess();
    }

    @Override
    public void onDeleteAddressError(IncentivioException exception) {
        onActionError(exception);
    }

    /**
     * "street1 street2, city, state postalCode", leaving out empty parts.
     */
    private static String formatAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        appendPart(builder, join(address.getStreet1(), address.getStreet2(), " "), ", ");
        appendPart(builder, address.getCity(), ", ");
        appendPart(builder, join(address.getState(), address.getPostalCode(), " "), ", ");
        return builder.toString();
    }

    /**
     * Joins the non-blank, trimmed parts with the separator. For example, ("12", "Main St", " ")
     * gives "12 Main St", (null, "Main St", " ") gives "Main St", and two blanks give "".
     */
    private static String join(String first, String second, String separator) {
        StringBuilder builder = new StringBuilder();
        appendPart(builder, first, separator);
        appendPart(builder, second, separator);
        return builder.toString();
    }

    /**
     * The separator goes in only when something was appended before, so there are no leading or
     * doubled separators.
     */
    private static void appendPart(StringBuilder builder, String part, String separator) {
        if (part != null && !part.trim().isEmpty()) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part.trim());
        }
    }

    /**
     * Alias and apartment are not copied because onAddressResolved sets both from the fields.
     */
    private static Address copyOf(Address address) {
        Address copy = new Address();
        copy.setAddressId(address.getAddressId());
        copy.setStreet1(address.getStreet1());
        copy.setStreet2(address.getStreet2());
        copy.setCity(address.getCity());
        copy.setState(address.getState());
        copy.setPostalCode(address.getPostalCode());
        copy.setCountry(address.getCountry());
        copy.setLat(address.getLat());
        copy.setLon(address.getLon());
        return copy;
    }

    private void showProgressDialog() {
        // Only one progress dialog exists at a time; repeated calls while it is set do nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next
        // showProgressDialog builds a fresh one.
        progressDialog = null;
    }

    /**
     * Geocodes the address text (and, failing that, the picked coordinates) into an Address whose
     * street1 is the house number and street2 the street, as the delivery tab stores them. Gives
     * null when nothing is found.
     */
    private static class GeocodeTask extends AsyncTask<Void, Void, Address> {

        private final Context context;
        private final String addressText;
        private final LatLng latLng;
        /**
         * A weak reference lets the fragment be collected while the lookup is still running.
         */
        private final WeakReference<AddNewAddressFragment> fragment;

        GeocodeTask(Context context, String addressText, LatLng latLng, AddNewAddressFragment fragment) {
            this.context = context;
            this.addressText = addressText;
            this.latLng = latLng;
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        protected Address doInBackground(Void... params) {
            // Without a geocoder the task returns null, which onAddressResolved turns into the
            // address error.
            if (!Geocoder.isPresent()) {
                return null;
            }
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<android.location.Address> found = null;
            try {
                // This asks for at most one match by name, then tries the picked coordinates when
                // the name finds nothing.
                found = geocoder.getFromLocationName(addressText, 1);
                if ((found == null || found.isEmpty()) && latLng != null) {
                    found = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.v(TAG, "[GeocodeTask]Exception Occurred:" + e.getMessage());
            }
            if (found == null || found.isEmpty()) {
                return null;
            }
            android.location.Address result = found.get(0);
            // Only the text before the first comma is used to split out the number and street.
            String line = addressText.split(",")[0].trim();
            String number = result.getSubThoroughfare();
            String street = result.getThoroughfare();
            // Without geocoded parts, "12 Main St" is split into its number and its street.
            if (number == null && line.matches("\\d+\\S*\\s+.+")) {
                // The split is limited to two pieces, and the first piece is the number; for
                // example, "12A Main St" gives "12A".
                number = line.split("\\s+", 2)[0];
            }
            if (street == null) {
                // The number is removed only when the line starts with it. For example, "12 Main
                // St" with number "12" gives "Main St"; if the geocoded number is "14", the whole
                // line is kept as the street.
                street = number != null && line.startsWith(number) ? line.substring(number.length()).trim() : line;
            }
            Address address = new Address();
            // Missing parts are stored as empty strings rather than null.
            address.setStreet1(number == null ? "" : number);
            address.setStreet2(street);
            address.setCity(result.getLocality() == null ? "" : result.getLocality());
            address.setState(result.getAdminArea() == null ? "" : result.getAdminArea());
            address.setPostalCode(result.getPostalCode() == null ? "" : result.getPostalCode());
            address.setCountry(result.getCountryName() == null ? "" : result.getCountryName());
            // The picked place's coordinates are kept over the geocoded ones.
            address.setLat(latLng != null ? latLng.latitude : result.getLatitude());
            address.setLon(latLng != null ? latLng.longitude : result.getLongitude());
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            AddNewAddressFragment addNewAddressFragment = fragment.get();
            // The result is dropped if the fragment was collected or is no longer attached.
            if (addNewAddressFragment != null && addNewAddressFragment.isAdded()) {
                addNewAddressFragment.onAddressResolved(address);
            }
        }
    }
}
