/*
 * Shows stores as markers on a map and, when a marker is tapped, slides up a panel with the
 * store's title, address, distance and image, plus buttons for directions, calling, ordering or
 * the menu, and store details. On resume the store list comes from the parent listener when it
 * holds one; otherwise a stores service is bound, and after a fixed delay a request is sent whose
 * success callback replaces the list and redraws the markers. Each marker is tagged with its index
 * in the stores list, and onMarkerClick uses that index to find the store, so the list and the
 * markers must be rebuilt together. The map arrives asynchronously through onMapReadyCallback, and
 * addStoreMarkers draws nothing until it has; the callback then draws whatever stores are already
 * held. One Handler carries both the delayed load and the delayed camera fit, and onPause cancels
 * both and clears the loading flag.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.DisplayInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.stores.StoresListener;
import com.ce.sdk.services.stores.StoresService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives store results as the listener of the shared stores service (registered in onResume) and
 * marker taps as the map's marker click listener (registered in onMapReady).
 */
public class StoresMapFragment extends BaseFragment implements StoresListener, GoogleMap.OnMarkerClickListener {
    private static final String TAG = StoresMapFragment.class.getSimpleName();
    /**
     * Passed with the call permission request and matched in onRequestPermissionsResult to
     * recognise that request's answer.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9699;
    /**
     * Starts as an empty list rather than null, so onMapReady can call addStoreMarkers before any
     * load; it is replaced as a whole, not edited, by onResume and onStoreServiceSuccess.
     */
    private List<Store> stores = new ArrayList<Store>();
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so both
     * posted runnables run there; onPause removes every pending one with
     * removeCallbacksAndMessages(null).
     */
    final Handler handler = new Handler();
    private boolean isLoading = false;
    /**
     * Stays null until the delayed runnable in onResume finds the service connected; loadData
     * sends nothing while it is null.
     */
    private StoresService storesService = null;
    private MapView mMapView;
    /**
     * Null until onMapReady runs; addStoreMarkers checks it before drawing.
     */
    private GoogleMap googleMap;
    private RelativeLayout storeDetailView;
    private Button directionButton;
    private Button menuBtn;
    private LinearLayout routeLayout;
    private LinearLayout callButtonLayout;
    private TextView storeTitleTextView;
    private TextView storeAddressTextView;
    private TextView storeDistanceTextView;
    private ImageView iconSmall;
    /**
     * Set in onResume from the current location or the default one, and read by
     * initializeStoreItem for the distance text; the route button reads the location again at
     * click time instead.
     */
    private Location location;
    /**
     * Supplied by the parent through setLocationStoreListener; it must be set before onResume for
     * its stores to be reused instead of loaded.
     */
    private StoresTabFragment.LocationStoreListener locationStoreListener;
    private LinearLayout loadingLayout;
    /**
     * Holds the number between a call permission request and its result, so the call can be
     * retried once permission is granted.
     */
    private String phoneNumber = null;
    private boolean isCatering = false;
    private boolean isMenuBrowsing = false;
    /**
     * Read from the fragment arguments and only ever compared with MENU.
     */
    private StoresTabFragment.StoresFragmentMode storesFragmentMode;

    /**
     * On Resume callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "OnResume Called.");
        // MapView needs the host lifecycle forwarded to it; onPause, onDestroy and onLowMemory
        // below forward the other events.
        mMapView.onResume();
        // Passing null hides the store panel, so a store chosen before the pause is not still
        // shown after resuming.
        showHideMarkerDetailView(null);
        // Location updates run only between this call and the matching stop in onPause.
        LocationUtil.getInstance().startLocationUpdates();

        // If the parent already holds the stores, they are reused and no service request is made.
        // Otherwise the stores service is bound and the load is delayed 3.5 s; it runs only if
        // the service is connected by then.
        if (locationStoreListener != null && locationStoreListener.getStores() != null) {
            stores = locationStoreListener.getStores();
            // Markers appear now only if the map is already ready; otherwise onMapReady draws this
            // same list later.
            addStoreMarkers(stores);
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(17);
            // If onPause runs within the delay this runnable is removed and no request is made; if
            // the service is not connected when it runs, nothing retries until the next resume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    /**
                     * Service connected lets focus on setting the services required in the activity.
                     */
                    if (ServiceConnectionsHolder.getInstance().isStoresServiceConnected()) {
                        storesService = ServiceConnectionsHolder.getInstance().getStoresService();
                        if (storesService != null) {
                            // The listener is registered before loadData so the reply reaches
                            // onStoreServiceSuccess or onStoreServiceError.
                            storesService.setStoresServiceListener(StoresMapFragment.this);
                            Log.v(TAG, "OnResume Called. Loading Data.");
                            loadData();
                        }
                    }
                }
            }, 3500L);
        }

        /**
         * Fetch the current location, falling back to the default location.
         */
        location = LocationUtil.getInstance().getCurrentLocation();
        // The fallback matters because initializeStoreItem calls location.distanceTo without a
        // null check.
        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
    }

    /**
     * On Create View override method.
     *
     * @param inflater           The Layout Inflater.
     * @param container          The Controller Container.
     * @param savedInstanceState Previous saved Instance if any.
     * @return The inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // The theme name is compared case-insensitively with CARD to choose the layout and the
        // panel margins.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.store_map_layout_card, container, false);
            CardView storeBlock = view.findViewById(R.id.store_block);
            RelativeLayout.LayoutParams storeDetailsLayoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The card layout has no margin around the store block: 0 dp converts to 0 px.
            int margin = CommonUtils.dpToPx(0, getActivity());
            storeDetailsLayoutparams.setMargins(margin, margin, margin, margin);
            storeBlock.setLayoutParams(storeDetailsLayoutparams);
        } else {
            view = inflater.inflate(R.layout.store_map_layout, container, false);
            RelativeLayout.LayoutParams storeDetailsLayoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int margin = CommonUtils.dpToPx(10, getActivity());
            // The bottom margin is half the others by integer division: if 10 dp converts to 30
            // px, the margins are 30, 30, 30 and 15; 31 px gives 15 as well.
            storeDetailsLayoutparams.setMargins(margin, margin, margin, margin / 2);
            View storeBlock = view.findViewById(R.id.store_block);
            storeBlock.setLayoutParams(storeDetailsLayoutparams);
            storeBlock.setBackgroundColor(getResources().getColor(R.color.bt_white));
        }

        Bundle bundle = getArguments();
        // getArguments must not return null here. A missing mode key leaves storesFragmentMode
        // null, so every MENU comparison is false, and missing flags default to false.
        storesFragmentMode = (StoresTabFragment.StoresFragmentMode) bundle.getSerializable("store_fragment_mode_type");
        isCatering = bundle.getBoolean("is_catering", false);
        isMenuBrowsing = bundle.getBoolean("is_menu_browsing", false);

        this.storeDetailView = view.findViewById(R.id.store_detail_view);

        mMapView = (MapView) view.findViewById(R.id.mapView);
        // MapView.onCreate must run before getMapAsync below, and it receives the saved state so
        // the map can restore its own state.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // A failure to initialise the maps library is only printed, and setup of the map view
        // continues.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The callback runs later on its own schedule; until then googleMap is null and
        // addStoreMarkers draws nothing.
        mMapView.getMapAsync(onMapReadyCallback);
        routeLayout = (LinearLayout) view.findViewById(R.id.getRouteLayout);
        callButtonLayout = (LinearLayout) view.findViewById(R.id.call_button_layout);
        directionButton = (Button) view.findViewById(R.id.getDirectionButton);
        menuBtn = (Button) view.findViewById(R.id.store_menu_btn);
        storeDistanceTextView = (TextView) view.findViewById(R.id.distance);
        storeTitleTextView = (TextView) view.findViewById(R.id.store_title);
        storeAddressTextView = (TextView) view.findViewById(R.id.store_address);
        iconSmall = (ImageView) view.findViewById(R.id.store_image);

        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);

        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                menuBtn,
                TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                storeTitleTextView,
                TextViewUtils.TextViewTypes.TITLE);
        // Titles are shown in capitals when either the brand flag or the global upper-case setting
        // is on.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled()) {
            storeTitleTextView.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                storeAddressTextView,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                storeDistanceTextView,
                TextViewUtils.TextViewTypes.LABELS);

        TextView callText = (TextView) view.findViewById(R.id.call_text);
        // Only one of the two layouts may contain call_text, so it is styled only when found.
        if (callText != null) {
            CommonUtils.setTextViewStyle(
                    getActivity().getApplicationContext(),
                    callText,
                    TextViewUtils.TextViewTypes.LABELS);
        }

        // Hiding the whole layout removes both the call button and its label from the panel.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
            callButtonLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Initialize Store Item and call other setters.
     *
     * @param object The Store to display.
     */
    private void initializeStoreItem(final Store object) {

        // The first DisplayInfo entry, when there is one, supplies the title and both
        // accessibility descriptions; otherwise the store's own title is used.
        if (object.getDisplayInfo() != null && object.getDisplayInfo().size() > 0) {
            storeTitleTextView.setText(object.getDisplayInfo().get(0).getTitle());
            directionButton.setContentDescription(getString(R.string.accessibility_store_list_direction) + object.getDisplayInfo().get(0).getTitle());
            iconSmall.setContentDescription(getString(R.string.accessibility_store_list_image) + object.getDisplayInfo().get(0).getTitle());
        } else {
            storeTitleTextView.setText(object.getTitle());
            directionButton.setContentDescription(getString(R.string.accessibility_store_list_direction) + object.getTitle());
            iconSmall.setContentDescription(getString(R.string.accessibility_store_list_image) + object.getTitle());
        }

        // address2 is used only to decide whether the second street line is appended below.
        String address2 = object.getAddress().getStreetAddress2();
        String shortDesc = object.getShortDescription();

        // In description mode the first DisplayInfo's short description wins, then the store's
        // own; when neither exists the address text is left as it was.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showShortDescriptionInLocation()) {
            if (object.getDisplayInfo() != null && !object.getDisplayInfo().isEmpty()) {
                storeAddressTextView.setText(object.getDisplayInfo().get(0).getShortDescription());
            } else if (shortDesc != null) {
                storeAddressTextView.setText(shortDesc);
            }
        } else {
            // When present, the second street line is joined to the first with one space.
            if (address2 != null) {
                storeAddressTextView.setText(object.getAddress().getStreetAddress1() + " " + object.getAddress().getStreetAddress2());
            } else {
                storeAddressTextView.setText(object.getAddress().getStreetAddress1());
            }
        }


        // The provider name is empty because only the coordinates are used, to measure the
        // distance.
        Location fetchLocation = new Location("");
        fetchLocation.setLatitude(object.getLatitude());
        fetchLocation.setLongitude(object.getLongitude());

        float distanceInMeters = location.distanceTo(fetchLocation);
        // There are 1609.34 meters to a mile: 2500 m gives about 1.5534 miles, formatted with the
        // pattern #.## to 1.55, with the unit on a second line.
        double distanceInMiles = (distanceInMeters / 1609.34);
        String distance = CommonUtils.getLocale("#.##").format(distanceInMiles) + "\n" + getString(R.string.location_list_miles);

        // The kilometre text overwrites the mile text: the same 2500 m gives 2.5 above the
        // kilometres label.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers()) {
            double distanceInKM = (distanceInMeters / 1000);
            distance = CommonUtils.getLocale("#.##").format(distanceInKM) + "\n" + getString(R.string.location_list_kilometers);
        }

        storeDistanceTextView.setText(distance);

        // The loading layout is hidden once the store image finishes loading, or at once when the
        // store has no small image and the default drawable is shown.
        if (object.getDisplayInfo() != null && object.getDisplayInfo().size() > 0 &&
                object.getDisplayInfo().get(0).getSmallImage() != null && !object.getDisplayInfo().get(0).getSmallImage().isEmpty()) {
            String smallImageName = object.getDisplayInfo().get(0).getSmallImage();
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(smallImageName), iconSmall, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            iconSmall.setImageResource(R.drawable.default_image);
            loadingLayout.setVisibility(View.GONE);
        }

        /**
         * Set the Tag for the button.
         */
        routeLayout.setTag(object);
        // Each tap reads the store from the view tag and the current location, falling back to the
        // default, and opens a maps directions URI with the user's latitude,longitude as start and
        // the store's as destination.
        routeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Store store = (Store) v.getTag();
                Location currentLocation = LocationUtil.getInstance().getCurrentLocation();

                if (currentLocation == null) {
                    currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }
                Log.d(TAG, "[StoresArrayAdaptor.StoresArrayAdaptorListener]" + "Location " + currentLocation);

                String uri = "http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + store.getLatitude() + "," + store.getLongitude();
                Intent routeIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                getActivity().startActivity(routeIntent);
            }
        });

        /** Set the Tag for the button */
        callButtonLayout.setTag(object);
        // A store with a non-empty phone number starts the call flow; otherwise an error dialog
        // opens with no listener.
        callButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store store = (Store) v.getTag();
                if (store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase("")) {
                    openCallIntent(store.getPhoneNumber());
                } else {
                    CommonUtils.displayAlertDialog(
                            getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                }
            }
        });

        menuBtn.setTag(object);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Navigate to the Orders tab or to the Categories.
                 */
                Store store = (Store) v.getTag();

                // The two flags are always opposite: the second is the negation of the first by De
                // Morgan's law.
                boolean hasOrderCapability = store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted();
                boolean menuButtonAvailabilityFlag = !store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted();

                // Stores that take delivery or pickup orders open the brand's orders tab action;
                // the rest open its category list action.
                if (hasOrderCapability) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("location.store", store);
                        bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                        bundle.putBoolean("intent_extra_store_has_order_capability", true);

                        intent.putExtras(bundle);

                        // The shared order state is cleared and the brand's default order method
                        // set before the orders screen opens, so no earlier delivery address or
                        // apartment carries over.
                        OrderManager.getOrderManagerInstance().clearInstance();
                        OrderManager.getOrderManagerInstance().clearDeliveryData();
                        OrderManager.getOrderManagerInstance().setFullAddress(null);
                        OrderManager.getOrderManagerInstance().setAptSuite(null);
                        OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());

                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("location.store", store);
                        // In this branch hasOrderCapability is false and the menu flag is true.
                        bundle.putBoolean("intent_extra_store_has_order_capability", hasOrderCapability);
                        bundle.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailabilityFlag);
                        intent.putExtras(bundle);

                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.v(TAG, "[ActivityNotFoundException:GroupListingActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.v(TAG, "[Exception:GroupListingActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Decides the menu button for this store: shown with the menu-and-orders text when the
        // store takes orders and the user may order, hidden or shown as a plain menu button
        // otherwise.
        if (object.isDeliveryOrdersAccepted() || object.isPickupOrdersAccepted()) {
            final boolean isMenuOnlyEnabledIsLoginIsRequired = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering();
            // When ordering needs login and there is no authentication session, the button is
            // hidden outright, whatever the menu browsing flag says.
            if (isMenuOnlyEnabledIsLoginIsRequired) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
                    menuBtn.setVisibility(View.GONE);
                    storeTitleTextView.setMaxLines(3);
                    storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    // With employee-only ordering, only a cached user whose EMPLOYEE attribute
                    // equals TRUE, ignoring case, gets the ordering button.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
                            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
                            if (userDetailsResponse != null) {
                                if (userDetailsResponse.getExtendedAttributes().containsKey("EMPLOYEE") && userDetailsResponse.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
                                    menuBtn.setVisibility(View.VISIBLE);
                                    if (object.isDeliveryOrdersAccepted() || object.isPickupOrdersAccepted()) {
                                        menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                                        storeTitleTextView.setMaxLines(3);
                                        storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                    } else {
                                        menuBtn.setText(R.string.store_menu_btn_text);
                                    }
                                } else {
                                    // A non-employee gets the plain menu button only while menu
                                    // browsing; the same rule repeats below for a null cache entry
                                    // and for no cache entry.
                                    if (!isMenuBrowsing) {
                                        menuBtn.setVisibility(View.GONE);
                                    } else {
                                        menuBtn.setText(R.string.store_menu_btn_text);
                                        menuBtn.setVisibility(View.VISIBLE);
                                    }
                                    storeTitleTextView.setMaxLines(3);
                                    storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                }
                            } else {
                                if (!isMenuBrowsing) {
                                    menuBtn.setVisibility(View.GONE);
                                } else {
                                    menuBtn.setText(R.string.store_menu_btn_text);
                                    menuBtn.setVisibility(View.VISIBLE);
                                }
                                storeTitleTextView.setMaxLines(3);
                                storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        } else {
                            if (!isMenuBrowsing) {
                                menuBtn.setVisibility(View.GONE);
                            } else {
                                menuBtn.setText(R.string.store_menu_btn_text);
                                menuBtn.setVisibility(View.VISIBLE);
                            }
                            storeTitleTextView.setMaxLines(3);
                            storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    } else {
                        // A signed-in user without the employee restriction always gets the
                        // ordering button.
                        menuBtn.setVisibility(View.VISIBLE);
                        if (object.isDeliveryOrdersAccepted() || object.isPickupOrdersAccepted()) {
                            menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                            storeTitleTextView.setMaxLines(3);
                            storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            menuBtn.setText(R.string.store_menu_btn_text);
                        }
                    }
                }
            } else {
                // When login is not required for ordering, a store that takes orders always shows
                // the ordering button.
                menuBtn.setVisibility(View.VISIBLE);
                if (object.isDeliveryOrdersAccepted() || object.isPickupOrdersAccepted()) {
                    menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                    storeTitleTextView.setMaxLines(3);
                    storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    menuBtn.setText(R.string.store_menu_btn_text);
                }
            }
        } else {
            // A store that takes no orders shows the plain menu button only while menu browsing.
            if (!isMenuBrowsing) {
                menuBtn.setVisibility(View.GONE);
            } else {
                menuBtn.setText(R.string.store_menu_btn_text);
                menuBtn.setVisibility(View.VISIBLE);
            }
            storeTitleTextView.setMaxLines(3);
            storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        /** Navigate to StoreDetail Activity on Image Click */
        iconSmall.setTag(object);
        // Tapping the image opens StoreDetailActivity with the same store flags as the menu
        // button, plus the catering and menu browsing flags of this fragment.
        iconSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Store store = (Store) v.getTag();
                boolean hasOrderCapability = store.isDeliveryOrdersAccepted() || store.isPickupOrdersAccepted();
                boolean menuButtonAvailabilityFlag = !store.isDeliveryOrdersAccepted() && !store.isPickupOrdersAccepted();

                Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("location.store", store);
                bundle.putBoolean("intent_extra_store_fragment_is_type_menu", storesFragmentMode == StoresTabFragment.StoresFragmentMode.MENU);
                bundle.putBoolean("intent_extra_store_has_order_capability", hasOrderCapability);
                bundle.putBoolean("intent_extra_store_menu_button_available", menuButtonAvailabilityFlag);
                bundle.putBoolean("is_catering", isCatering);
                bundle.putBoolean("is_menu_browsing", isMenuBrowsing);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

    }

    /**
     * Open the Call Panel.
     *
     * @param pPhoneNumber The Phone Number to Call.
     */
    private void openCallIntent(String pPhoneNumber) {
        // Saved before the permission check so onRequestPermissionsResult can retry with the same
        // number.
        phoneNumber = pPhoneNumber;
        // Without telephony no call intent is built and only a toast is shown.
        if (CommonUtils.isTelephonyEnabled(getActivity())) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + pPhoneNumber));
            // From API 23 CALL_PHONE is a runtime permission; without it the request is made and
            // the call waits for onRequestPermissionsResult, which calls this method again.
            if (Build.VERSION.SDK_INT >= 23) {
                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQ_CODE);
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        // Location updates stop, pending runnables are dropped and the loading flag is cleared, so
        // a request whose reply may never be handled does not block the load on the next resume.
        LocationUtil.getInstance().stopLocationUpdates();
        handler.removeCallbacksAndMessages(null);
        isLoading = false;
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed after the fragment's own destroy, ending the lifecycle
        // forwarding begun in onCreateView.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards low memory to the map view so it can release its own resources.
        mMapView.onLowMemory();
    }


    /**
     * Request the Stores from the service.
     */
    private void loadData() {
        // Without a connection the NO_INTERNET dialog is shown, and its retry button calls
        // loadData again.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // isLoading blocks overlapping requests. It is set before the request and cleared in
            // the success or error callbacks, when the request cannot be made, or on pause.
            if (!isLoading && storesService != null) {

                isLoading = true;

                // This local copy shadows the field, so the request uses the newest location
                // rather than the one saved in onResume.
                Location location = getLastLocation();
                Log.d(TAG, "++++++++++++++++++++++++++ Location " + location);
                if (location == null) {
                    location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                }
                Log.d(TAG, "++++++++++++++++++++++++++ Location " + location);

                try {
                    // The location, 200000 and the two flags are passed as they stand; the result
                    // comes back through onStoreServiceSuccess or onStoreServiceError.
                    storesService.getStores(new StoresRequest(location, 200000, isCatering, isMenuBrowsing));
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isLoading = false;
                    CommonUtils.displayAlertDialog(
                            getFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                            null);
                }

            }
        } else {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * Implement the Retry Logic here.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // CUSTOM_ERROR dialogs carry no action here, so their buttons are ignored.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // Retry does nothing while a load is running, and loadData itself does
                        // nothing while storesService is still null.
                        if (!isLoading) {
                            loadData();
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Dismissing the error or no-internet dialog signs the user out.
                        CommonUtils.forceSignOut(getActivity());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * On Store Service Success.
     *
     * @param response The Store Response object.
     */
    @Override
    public void onStoreServiceSuccess(StoresResponse response) {
        // The listener stays set on the shared service; a reply for a removed fragment is dropped.
        if (!isAdded()) {
            return;
        }
        if (response == null) {
            Log.d(TAG, "Empty response for Stores");
            return;
        }

        // The new stores replace the earlier list, so a second successful load adds no
        // duplicates, and the marker indexes point into this list.
        List<Store> tempStores = response.getStores();
        // Each store is copied into a new list, so the earlier list passed to the markers is not
        // changed.
        stores = new ArrayList<Store>();
        for (Store store : tempStores) {
            stores.add(store);
        }
        addStoreMarkers(stores);
        Log.d(TAG, "Stores loaded for MAP" + stores.size());
        // The flag is cleared only after the markers are drawn.
        isLoading = false;
    }

    /**
     * On Store Service Error Callback.
     *
     * @param incentivioException The Incentivio Exception.
     */
    @Override
    public void onStoreServiceError(IncentivioException incentivioException) {
        // Cleared before the isAdded check, so an error for a removed fragment does not leave the
        // flag set.
        isLoading = false;
        if (!isAdded()) {
            return;
        }
        Log.d(TAG, "Error occurred while loading stores. " + incentivioException.getErrorMessage());
        // Token errors go to sign-in instead of showing the error dialog.
        if ("invalid_token".equalsIgnoreCase(incentivioException.getErrorDescription()) || "unauthorized".equalsIgnoreCase(incentivioException.getErrorDescription())) {
            // The status listener comes from BaseFragment and handles the move to sign-in.
            CommonUtils.redirectSignIn(baseFragmentStatusListener);
        } else {
            /**
             * Display the Alert Dialog. Generic Error Alert Dialog for any type of error.
             */
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    }

    /**
     * Add the Store Markers to the Map.
     *
     * @param stores The Stores received in the Store response.
     */
    private void addStoreMarkers(List<Store> stores) {
        // Collects only markers within the distance limit of the location; the camera later fits
        // these.
        List<Marker> mapMarkers = new ArrayList<>();
        // Same location rule as loadData: the newest location, or the default when there is none.
        Location location = getLastLocation();

        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
        // Without a map nothing is drawn; onMapReady calls this again once the map exists.
        if (googleMap != null) {
            // Clearing first removes earlier markers, whose index tags could point past the end of
            // a shorter new list.
            googleMap.clear();
            for (int i = 0; i < stores.size(); i++) {

                Marker tempMarker;

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hasCustomMapMarker()) {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.img_map_marker);
                    tempMarker = googleMap.addMarker(new MarkerOptions()
                            .icon(icon)
                            .position(new LatLng(stores.get(i).getLatitude(), stores.get(i).getLongitude())));
                } else {
                    tempMarker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(stores.get(i).getLatitude(), stores.get(i).getLongitude())));
                }

                if (stores.get(i).getDisplayInfo() != null && stores.get(i).getDisplayInfo().size() > 0) {
                    tempMarker.setTitle(stores.get(i).getDisplayInfo().get(0).getTitle());
                } else {
                    tempMarker.setTitle(stores.get(i).getTitle());
                }
                // The tag is the store's index in the list passed in; onMarkerClick looks it up in
                // the stores field, so callers pass that field.
                tempMarker.setTag(i);

                // Each marker is measured from the location: for a user at 0,0 and a store at 1,0,
                // the distance is about 69 miles, so the marker counts as nearby.
                if (isConsiderableDistance(location.getLatitude(), location.getLongitude(), tempMarker.getPosition().latitude, tempMarker.getPosition().longitude)) {
                    mapMarkers.add(tempMarker);
                }
            }

            // A location of exactly 0,0 is treated as unknown, so the camera centres on the first
            // store instead, when there is one.
            if (location.getLatitude() == 0D && location.getLongitude() == 0D && !stores.isEmpty()) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude()))
                        .zoom(9f)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                // This branch also covers an empty store list, where the camera goes to the
                // location even at 0,0.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(9f)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // Nearby markers are fitted after a delay; with none nearby the camera goes to the
            // first store at zoom 18, and with no stores only the zoom 9 move above remains.
            if (!mapMarkers.isEmpty()) {
                updateMapZoomLevel(mapMarkers);
            } else {
                if (!stores.isEmpty()) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude()))
                            .zoom(18f)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }
    }

    /**
     * Update the Map Zoom Level.
     *
     * @param mapMarkers The Map markers close to the current location.
     */
    private void updateMapZoomLevel(final List<Marker> mapMarkers) {
        if (mapMarkers.size() > 0) {
            // Posted on the shared handler, so onPause cancels a fit that has not run yet; it runs
            // 2 seconds after the first camera move.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : mapMarkers) {
                        builder.include(marker.getPosition());
                    }
                    // The bounds cover every nearby marker; with one marker they shrink to that
                    // single point.
                    LatLngBounds bounds = builder.build();
                    int padding = 150; // offset from edges of the map in pixels
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    // The same update is applied at once and then again as an animation.
                    googleMap.moveCamera(cameraUpdate);
                    googleMap.animateCamera(cameraUpdate);
                }
            }, 2000L);
        }
    }

    /**
     * Checks whether the distance between the two points is below 321.869 miles.
     *
     * @param lat1 Latitude 1
     * @param lng1 Longitude 1
     * @param lat2 Latitude 2
     * @param lng2 Longitude 2
     * @return True if the points are close enough.
     */
    private boolean isConsiderableDistance(double lat1, double lng1, double lat2, double lng2) {
        // Spherical law of cosines: the arc between the points comes out in radians, then degrees.
        double theta = lng1 - lng2;
        double dist = Math.sin(degrees2rad(lat1)) * Math.sin(degrees2rad(lat2)) + Math.cos(degrees2rad(lat1)) * Math.cos(degrees2rad(lat2)) * Math.cos(degrees2rad(theta));
        dist = Math.acos(dist);
        dist = radians2deg(dist);
        // One degree of arc is 60 nautical miles, and 1.1515 converts those to statute miles: 1
        // degree gives 69.09 miles, 5 degrees 345.45.
        dist = dist * 60 * 1.1515;
        // Strictly below the limit counts as near: 69.09 gives true, 345.45 gives false.
        return 321.869 > dist;
    }

    /**
     * Convert Degrees to Radians.
     *
     * @param degrees The Degree Value to be converted.
     * @return The value in radians.
     */
    private double degrees2rad(double degrees) {
        return (degrees * Math.PI / 180.0);
    }

    /**
     * Converts the Radian to Degree.
     *
     * @param rad The Radians to be converted.
     * @return The value in degrees.
     */
    private double radians2deg(double rad) {
        return rad * 180.0 / Math.PI;
    }

    /**
     * Fetch the Last Location.
     *
     * @return The Last Location.
     */
    private Location getLastLocation() {
        // May return null; each caller falls back to the application's default location.
        return LocationUtil.getInstance().getCurrentLocation();
    }


    public void setLocationStoreListener(StoresTabFragment.LocationStoreListener locationStoreListener) {
        // Only used in onResume, so a listener set later takes effect on the next resume.
        this.locationStoreListener = locationStoreListener;
    }

    /**
     * On Map Marker Click.
     *
     * @param marker The Marker Selected from the Map.
     * @return Always false, so the default marker behaviour still runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag is unboxed from Integer to int and used as an index into the current stores
        // list.
        showHideMarkerDetailView(stores.get((int) marker.getTag()));
        return false;
    }

    /**
     * Show or Hide the store detail view.
     *
     * @param store The Store Object.
     */
    private void showHideMarkerDetailView(Store store) {

        if (store != null) {

            // Any running panel animation is stopped before a new one starts.
            storeDetailView.clearAnimation();
            // A hidden panel slides up from 150 dp over 250 ms; fill-after keeps it at its end
            // position.
            if (storeDetailView.getVisibility() == View.GONE) {
                TranslateAnimation fromPositonAnimation = new TranslateAnimation(0, 0, CommonUtils.dpToPx(150, getActivity()), 0);
                fromPositonAnimation.setStartOffset(0);
                fromPositonAnimation.setDuration(250);
                fromPositonAnimation.setFillAfter(true);
                fromPositonAnimation.setInterpolator(new AccelerateInterpolator());
                storeDetailView.startAnimation(fromPositonAnimation);

                // The panel becomes visible only after the animation starts, so it appears already
                // moving.
                storeDetailView.setVisibility(View.VISIBLE);
            } else {
                // An already visible panel gets a shorter 50 dp bounce over 500 ms instead of the
                // full slide when another marker is tapped.
                TranslateAnimation fromPositonAnimation = new TranslateAnimation(0, 0, CommonUtils.dpToPx(50, getActivity()), 0);
                fromPositonAnimation.setStartOffset(0);
                fromPositonAnimation.setDuration(500);
                fromPositonAnimation.setFillAfter(true);
                fromPositonAnimation.setInterpolator(new BounceInterpolator());
                storeDetailView.startAnimation(fromPositonAnimation);
            }

            // The panel contents are filled after the animation starts, so the new store's data
            // shows during the motion.
            initializeStoreItem(store);
        } else {
            // Hiding needs no animation: the panel simply goes.
            storeDetailView.clearAnimation();
            storeDetailView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback Call once the permission is provided.
     *
     * @param requestCode Request Code.
     * @param permissions Permissions.
     * @param grantResults Grant Result for permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call permission request is handled; on grant openCallIntent runs again with the
        // saved number, and this time the permission check passes.
        if (requestCode == CALL_PERMISSIONS_REQ_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCallIntent(phoneNumber);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        }
        // The result is passed on to the superclass after the call permission is handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Google Map Callback.
     */
    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {

            // With the brand's map filter on, the raw style resource is applied before any markers
            // are drawn.
            boolean isTransparentMapview = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMapFilterEnabled();
            if (isTransparentMapview) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_filter));
            }
            // The field is set before addStoreMarkers below, which checks it and draws nothing
            // while it is null.
            StoresMapFragment.this.googleMap = googleMap;

            // Tapping empty map hides the store panel.
            StoresMapFragment.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    showHideMarkerDetailView(null);
                }
            });

            googleMap.setOnMarkerClickListener(StoresMapFragment.this);
            // Draws the stores already held, which may be the initial empty list if no load has
            // finished yet.
            addStoreMarkers(stores);
        }
    };
}
