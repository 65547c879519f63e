/*
 * Shows the user's delivery addresses in a list and opens a dialog fragment to add a new address
 * or edit the tapped one. Loading goes through a bound AddressesService. onResume asks for the
 * list; if the service is not bound yet, it binds first, and the connection callback registers
 * this activity as listener and asks again. Results arrive through the AddressesListener
 * callbacks, which close the progress dialog and rebuild the adapter from the cached
 * addressesList. Closing the add/edit fragment starts a fresh load, so changes appear in the list.
 */
package com.ce.android.base.app.activity;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.AddressesAdaptor;
import com.ce.android.base.app.fragment.AddNewAddressFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.libraries.places.api.Places;

import java.util.List;

/**
 * Acts as its own click, item-click, service-result and fragment-dismiss listener, so every flow
 * on this screen reports back to this one instance.
 */
public class AddressesActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AddressesListener,
        AddNewAddressFragment.DismissListener {

    private static final String TAG = AddressesActivity.class.getSimpleName();

    private ListView addressesListView;
    /**
     * Holds the last list received from the service and stays null until the first success. The
     * same reference goes to both the adapter and the edit fragment, so a tapped position indexes
     * into the list the user sees.
     */
    private List<Address> addressesList;

    /**
     * Null until the service connection delivers it, and null again after a disconnect;
     * getAddressesList uses null to decide whether to bind instead of fetch.
     */
    private AddressesService addressesService;

    /**
     * Non-null only while a dialog exists; stopProgressDialog nulls it after dismissing so the
     * next showProgressDialog builds a fresh one.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The card layout is the only one this screen has, so every theme uses it.
        setContentView(R.layout.my_addresses_layout_card);


        // Views are looked up only after the content view is set, since findViewById searches the
        // current layout.
        setUpActionBar();
        CommonUtils.setupSurface((LinearLayout) findViewById(R.id.main_linear_layout), this);
        addressesListView = (ListView) findViewById(R.id.addresses_list_view);
        addressesListView.setOnItemClickListener(this);

        Button myAddressesButton = (Button) findViewById(R.id.my_addresses_button);
        myAddressesButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(this, myAddressesButton, TextViewUtils.TextViewTypes.BUTTON);

        // Places is initialised once per process with the brand's key; a recreated activity skips
        // it through isInitialized, and a missing or empty key is only logged.
        String apiKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlacesApiKey();
        if (null != apiKey && !apiKey.isEmpty())  {
            if (!Places.isInitialized())
                Places.initialize(getApplicationContext(), apiKey);
        } else {
            Log.d(TAG, getString(R.string.error_message_places_api_key_empty));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not just in onCreate, refreshes the list when the user returns;
        // the first call usually only binds the service.
        getAddressesList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that was never bound, for
        // example when there was no network at resume, so the failure is only logged.
        try {
            unbindService(getAddressesServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

    }

    private void setUpActionBar() {
        setTitle(getString(R.string.title_activity_my_addresses));

        // Looks up the platform's own up-button view by name; getIdentifier returns 0 when no such
        // id exists, so the custom back image is set only where the view is found.
        int actionbarUpId = Resources.getSystem().getIdentifier("up", "id",
                "android");
        if (actionbarUpId > 0) {
            ImageView actionBarUpImageView = ((ImageView) findViewById(actionbarUpId));
            if (actionBarUpImageView != null) {
                actionBarUpImageView
                        .setImageResource(R.drawable.selector_back_button);
            }
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.color.transparent);
            getActionBar().setBackgroundDrawable(
                    getResources().getDrawable(
                            R.color.action_bar_background_color));
            getActionBar().setIcon(
                    getResources().getDrawable(
                            R.drawable.transparent_back_button));
            CommonUtils.centerActionBarTitle(this);

            if (Build.VERSION.SDK_INT > 18) {
                getActionBar().setDisplayShowHomeEnabled(false);
                getActionBar().setDisplayUseLogoEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar up arrow arrives as android.R.id.home; it is consumed here and routed
        // through backToHome.
        if (item.getItemId() == android.R.id.home) {

            backToHome();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a network connection; without one it shows the no-internet alert and stops. With a
     * bound service it starts the asynchronous fetch and shows the progress dialog, and an
     * IncentivioException from the request is only logged. Without a service it binds, and
     * onServiceConnected calls this method again to do the fetch.
     */
    public void getAddressesList() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addressesService != null) {
                try {
                    addressesService.getAddressList();
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                bindService(new Intent(this, AddressesService.class),
                        getAddressesServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    @Override
    public void onAddressListServiceSuccess(AddressListResponse response) {
        stopProgressDialog();
        // Replaces the cached list wholesale; a null list from the response leaves the screen as
        // it was, because setUpAddressesList skips null.
        addressesList = response.getDeliveryAddressList();
        setUpAddressesList();
    }

    @Override
    public void onAddressListError(IncentivioException exception) {
        stopProgressDialog();
        // The description is checked for null first so a CUSTOM_ERROR alert always carries text;
        // otherwise the generic error alert is used.
        if (exception != null && exception.getErrorDescription(this) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    exception.getErrorDescription(this));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        // Redraws from the previously cached list, so the screen keeps whatever was last loaded.
        setUpAddressesList();
    }

    private void setUpAddressesList() {

        if (addressesList != null) {
            // A new adapter is built on every load instead of updating the old one.
            AddressesAdaptor adapter = new AddressesAdaptor(this, addressesList);
            addressesListView.setAdapter(adapter);
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.my_addresses_button) {
            Log.v(TAG, "Add New Address Button clicked.");
            FragmentManager fm = getFragmentManager();
            // A null list, position 0 and both flags false open the fragment for a new address;
            // passing this as dismiss listener makes a reload follow.
            AddNewAddressFragment addNewAddressFragment = AddNewAddressFragment
                    .getInstance(this, null, 0, false, false, this);
            addNewAddressFragment.show(fm, AddNewAddressFragment.TAG);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.v(TAG, "List is clicked");
        FragmentManager fm = getFragmentManager();
        // Passes the whole list with the tapped position and both flags true, so the fragment
        // works on that entry.
        AddNewAddressFragment addNewAddressFragment = AddNewAddressFragment
                .getInstance(this, addressesList, position, true, true, this);
        addNewAddressFragment.show(fm,
                AddNewAddressFragment.TAG);

    }

    /**
     * Casts the binder to LocalBinder to reach the in-process service. The activity registers
     * itself as listener before calling getAddressesList, so the result has a receiver; a
     * disconnect clears the field, so the next load binds again.
     */
    private ServiceConnection getAddressesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            addressesService = (AddressesService) ((LocalBinder<?>) binder)
                    .getService();

            if (addressesService != null) {
                addressesService.setAddressesListener(AddressesActivity.this);
                getAddressesList();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addressesService = null;
        }
    };

    /**
     * Does nothing if a dialog already exists, so repeated loads never stack dialogs; it is not
     * cancelable and stays until a result callback dismisses it.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog
                    .setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    public void stopProgressDialog() {
        // Skipped while the activity is finishing; the field is reset only after an actual
        // dismiss.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private void backToHome() {
        // With bottom tab navigation the screen just closes. Otherwise MainActivity is brought
        // forward with CLEAR_TOP and SINGLE_TOP, reusing an existing instance and removing screens
        // above it, and then this one finishes.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    // explicitly overridden to make use of
    // makeScreenUpTransitionAnimation()
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the overridden finish, so the back transition animation plays.
        finish();
    }

    // explicitly overridden to make use of
    // makeScreenBackTransitionAnimation()
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void onDismiss() {
        // Runs whenever the add/edit fragment closes, whether or not anything changed, so the list
        // is fetched again.
        getAddressesList();
    }

}
