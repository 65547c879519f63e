/*
 * Displays one store passed in through the launching intent: its title, descriptions, formatted
 * address, distance from the user and image, with buttons for directions, calling the store and
 * opening the menu or ordering flow. onCreate reads the store and the flags from the intent extras
 * and resolves a starting location, then initUI binds every view and attaches the click handlers,
 * so those fields must be set before initUI runs. The call button goes through openCallIntent and,
 * on newer platforms, a runtime permission round trip whose result re-enters openCallIntent with
 * the saved number. Starting another activity or closing this one adds a shared slide transition.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.stores.DisplayInfo;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows details for the selected store
 */
public class StoreDetailActivity extends Activity {

    /**
     * Buttons for directions, closing the screen and calling the store, all bound in initUI and
     * used there without null checks, so both layouts need to provide them.
     */
    private Button route, done, callStore;
    private ImageView storeImage;
    private TextView locationTitle, distance, description, locationUrl, address1;
    /**
     * Start point for the distance text and the route URL, set in onCreate from the current fix or
     * from the application's default location; initUI and the route handler read it without a null
     * check.
     */
    private Location location;

    /**
     * Request code passed to requestPermissions for CALL_PHONE and matched in
     * onRequestPermissionsResult to tell this request apart from any other.
     */
    private static final int CALL_PERMISSIONS_REQ_CODE = 9698;
    /**
     * Number remembered by openCallIntent so the call can be retried once the permission dialog
     * returns; it stays null until a call is attempted on a device with telephony.
     */
    private String phoneNumber = null;

    /**
     * Store read from the "location.store" parcelable extra; initUI skips filling the detail views
     * when it is null.
     */
    private Store store;
    private FrameLayout imageContainerFrameLayout;
    private View loadingLayout;
    /**
     * Cached width in pixels used to scale the store image; zero or less means it has not been
     * worked out yet, see getItemWidth.
     */
    private int deviceWidth = 0;
    /**
     * Flags read from intent extras in onCreate; together they decide the title, the menu button
     * label and visibility, and which screen the menu button opens.
     */
    private boolean isStoreFragmentMenuType, isStoreHasOrderCapability, isMenuButtonNotAvailable,isCatering = false;
    private Button viewMenuBtn;
    /**
     * Label chosen in onCreate from the order capability flag and applied in initUI only when the
     * store fragment is of menu type.
     */
    private String menuBtnText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI looks up the same view ids in either layout; only call_text is null-checked, so
        // it is the one view a layout may leave out.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name()
                .equalsIgnoreCase("CARD")) {
            setContentView(R.layout.store_detail_layout_card);
        }
        else{
            setContentView(R.layout.store_detail_layout);
        }

        // Looks up the platform's own "up" ImageView by name through the system resources; zero
        // means no such id, and when the view is found its arrow is replaced with the app's
        // selector drawable.
        int rsId = Resources.getSystem().getIdentifier("up", "id", "android");
        if (rsId > 0) {
            ImageView up = (ImageView) findViewById(rsId);
            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }
        }

        // These extras are read before initUI because initUI and its click handlers use the fields
        // directly.
        store = getIntent().getParcelableExtra("location.store");
        isStoreFragmentMenuType = getIntent().getBooleanExtra("intent_extra_store_fragment_is_type_menu", false);
        isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);
        isMenuButtonNotAvailable = getIntent().getBooleanExtra("intent_extra_store_menu_button_available", false);

        isCatering = getIntent().getBooleanExtra("is_catering",false);
        // Catering mode changes only the screen title here.
        if(isCatering){
        	setTitle(getString(R.string.catering_list));
        }
        else{
        	setTitle(getString(R.string.store_detail));
        }

        // Stores that can take orders get the combined menu and orders label; all others get the
        // plain menu label.
        if (isStoreHasOrderCapability) {
            menuBtnText = getResources().getString(R.string.store_menu_and_orders_btn_text);
        } else {
            menuBtnText = getResources().getString(R.string.store_menu_btn_text);
        }

        // Falls back to the application's default location when there is no current fix, so the
        // distance and the route still have a start point.
        location = LocationUtil.getInstance().getCurrentLocation();
        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up item behaves exactly like back, so both paths set the coming-from-store-detail
        // flag before closing.
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome();
                return true; //Consumed the Event.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    /**
     * Marks in the application object that the user is leaving this screen, then closes it through
     * the overridden finish.
     */
    private void backToHome() {
        IncentivioAplication.getIncentivioAplicationInstance().setComingFromStoreDetail(true);
        finish();
    }

    /**
     * Binds all views, styles their text, decides the menu button's visibility, fills in the store
     * data and attaches the click handlers. It runs once, from the end of onCreate, after the
     * store, the flags and the location are set.
     */
    private void initUI() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
            // On API levels above 18 the home icon and logo are turned off, leaving only the up
            // indicator enabled above.
            if (Build.VERSION.SDK_INT > 18) {
                getActionBar().setDisplayShowHomeEnabled(false);
                getActionBar().setDisplayUseLogoEnabled(false);
            }
        }

        CommonUtils.centerActionBarTitle(this);

        locationTitle = (TextView) findViewById(R.id.location_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), locationTitle,
                TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        
        // Titles are upper-cased when either the brand asks for it or the app-wide uppercase
        // setting is on.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase()|| CommonUtils.isUpperCaseTitlesEnabled()){
        	locationTitle.setAllCaps(true);
        }
        distance = (TextView) findViewById(R.id.distance);
        CommonUtils.setTextViewStyle(getApplicationContext(), distance, TextViewUtils.TextViewTypes.LABELS);
        description = (TextView) findViewById(R.id.location_description1);
        CommonUtils.setTextViewStyle(getApplicationContext(), description, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // call_text may be absent from a layout, so it is only styled here, and later hidden, when
        // it exists.
        TextView callTextView  = (TextView) findViewById(R.id.call_text);
        if(callTextView != null){
            CommonUtils.setTextViewStyle(getApplicationContext(), callTextView, TextViewUtils.TextViewTypes.LABELS);
        }
        locationUrl = (TextView) findViewById(R.id.location_description2);
        CommonUtils.setTextViewStyle(getApplicationContext(), locationUrl, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        address1 = (TextView) findViewById(R.id.location_address_1);
        CommonUtils.setTextViewStyle(getApplicationContext(), address1, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        storeImage = (ImageView) findViewById(R.id.store_image);
        route = (Button) findViewById(R.id.btn_route);
        LinearLayout bottomRowLayout = (LinearLayout) findViewById(R.id.store_detail_bottom_row);

        callStore = (Button) findViewById(R.id.btn_call_store);

        done = (Button) findViewById(R.id.btn_done);

        // view menu or order button
        viewMenuBtn = (Button) findViewById(R.id.store_detail_menu_btn);
        // Visibility is decided in order: the extra flag first, then the brand's login
        // requirement, then the employee-only rule. For example, with login required, a session
        // present and employee-only ordering, the button shows only when the cached user details
        // hold an EMPLOYEE attribute equal to "TRUE" in any letter case; a missing cache entry, a
        // null response or any other value hides it. The menu-type check near the end of initUI
        // can still hide it afterwards.
        if (isMenuButtonNotAvailable) {
            viewMenuBtn.setVisibility(View.GONE);
        }
        else{
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering()) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
                    viewMenuBtn.setVisibility(View.GONE);
                } else {
                    // for employee ordering apps
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
                            UserDetailsResponse response = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
                            if (response != null) {
                                if (response.getExtendedAttributes().containsKey("EMPLOYEE")
                                        && response.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
                                    viewMenuBtn.setVisibility(View.VISIBLE);
                                    CommonUtils.setTextViewStyle(getApplicationContext(), viewMenuBtn, TextViewUtils.TextViewTypes.BUTTON);
                                } else {
                                    viewMenuBtn.setVisibility(View.GONE);
                                }
                            } else {
                                viewMenuBtn.setVisibility(View.GONE);
                            }
                        } else {
                            viewMenuBtn.setVisibility(View.GONE);
                        }
                    } else {
                        viewMenuBtn.setVisibility(View.VISIBLE);
                        CommonUtils.setTextViewStyle(getApplicationContext(), viewMenuBtn, TextViewUtils.TextViewTypes.BUTTON);
                    }
                }

            } else {
                viewMenuBtn.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(getApplicationContext(), viewMenuBtn, TextViewUtils.TextViewTypes.BUTTON);
            }
        }

        loadingLayout = findViewById(R.id.loading_layout);
        imageContainerFrameLayout = (FrameLayout) findViewById(R.id.store_detail_frame_layout);

        if (store != null) {
            // The first DisplayInfo entry, when the list is non-empty, takes precedence over the
            // store's own title, descriptions and image; the store-level fields are used
            // otherwise. The directions button's accessibility text appends that same title.
            if(store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0){
                route.setContentDescription(getString(R.string.accessibility_store_list_direction) + store.getDisplayInfo().get(0).getTitle());
            } else {
                route.setContentDescription(getString(R.string.accessibility_store_list_direction) + store.getTitle());
            }
            if (store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
                locationTitle.setText(store.getDisplayInfo().get(0).getTitle());
            } else {
                locationTitle.setText(store.getTitle());
            }
            if (store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
                description.setText(store.getDisplayInfo().get(0).getShortDescription());
            } else {
                description.setText(store.getShortDescription());
            }

            // The long description view is hidden rather than left blank when the chosen source
            // has no long description.
            if (store.getDisplayInfo() != null && !store.getDisplayInfo().isEmpty()) {
                if (store.getDisplayInfo().get(0).getLongDescription() != null) {
                    locationUrl.setText(store.getDisplayInfo().get(0).getLongDescription());
                } else {
                    locationUrl.setVisibility(View.GONE);
                }
            } else {
                if (store.getLongDescription() != null) {
                    locationUrl.setText(store.getLongDescription());
                } else {
                    locationUrl.setVisibility(View.GONE);
                }
            }


            //Store Address line1
            String streetAddress1;
            // Line one joins street lines one and two with a comma and two spaces when both are
            // non-empty, so "12 Main St" and "Suite 4" give "12 Main St,  Suite 4". When line one
            // is empty, line two is used alone through String.valueOf, so a null turns into the
            // text "null" and is removed by the cleanup below.
            if (store.getAddress().getStreetAddress1() != null && !store.getAddress().getStreetAddress1().equals("")) {
                if (store.getAddress().getStreetAddress2() != null && !store.getAddress().getStreetAddress2().equals("")) {
                    streetAddress1 = store.getAddress().getStreetAddress1() + ",  " + store.getAddress().getStreetAddress2();
                } else {
                    streetAddress1 = store.getAddress().getStreetAddress1();
                }
            } else {
                streetAddress1 = String.valueOf(store.getAddress().getStreetAddress2());
            }
            // Removes the literal text "null" and collapses the comma runs that a missing part
            // leaves behind.
            streetAddress1 = streetAddress1.replace("null", "").replace(",,", ",").replace(",  ,", ",").replace(".,",",");

            //Store Address line2
            String streetAddress2;
            // Line two is built from city, region and postal code depending on which of the first
            // two are non-empty; "Austin", "TX" and "78701" give "Austin,  TX  78701", and with no
            // postal code the result is "Austin,  TX". The other branches join the two remaining
            // parts and leave any null as the text "null" for the cleanup below.
            if (store.getAddress().getCity() != null && !store.getAddress().getCity().equals("")) {
                if (store.getAddress().getRegion() != null && !store.getAddress().getRegion().equals("")) {
                    if (store.getAddress().getPostalCode() != null && !store.getAddress().getPostalCode().equals("")) {
                        if (store.getAddress().getCity().equals("") && store.getAddress().getRegion().equals("")) {
                            streetAddress2 = store.getAddress().getPostalCode();
                        } else if (store.getAddress().getCity().equals("") && store.getAddress().getPostalCode().equals("")) {
                            streetAddress2 = store.getAddress().getRegion();
                        } else if (store.getAddress().getRegion().equals("") && store.getAddress().getPostalCode().equals("")) {
                            streetAddress2 = store.getAddress().getCity();
                        } else {
                            streetAddress2 = store.getAddress().getCity() + ",  " + store.getAddress().getRegion() + "  " + store.getAddress().getPostalCode();
                        }
                    } else {
                        streetAddress2 = store.getAddress().getCity() + ",  " + store.getAddress().getRegion();
                    }
                } else {
                    streetAddress2 = store.getAddress().getCity() + ",  " + store.getAddress().getPostalCode();
                }
            } else {
                streetAddress2 = store.getAddress().getRegion() + ",  " + store.getAddress().getPostalCode();
            }
            streetAddress2 = streetAddress2 .replace("null","").replace(",,",",").replace(",  ,",",").replace(".,",",");

            //Combined Address line1 and line2
            String streetAddress = streetAddress1 + ", " + streetAddress2;
            // Shows both lines joined with a comma, for example "12 Main St,  Suite 4, Austin,  TX
            // 78701" from the examples above.
            address1.setText(streetAddress);

            //set Location
            Location storeLocation = new Location("");
            storeLocation.setLatitude(store.getLatitude());
            storeLocation.setLongitude(store.getLongitude());
            // distanceTo gives metres as a float; it is shown in kilometres (divided by 1000) or
            // miles (divided by 1609.34) depending on the brand, formatted with the pattern
            // "#.##". For example 3218.68 m shows as 3.22 kilometres or 2 miles.
            float locationDistance = location.distanceTo(storeLocation);
            String distanceInKM = CommonUtils.getLocale("#.##").format(locationDistance / 1000.0F) + " " + getString(R.string.location_list_kilometers);
            String distanceInMiles = CommonUtils.getLocale("#.##").format((double) locationDistance / 1609.34) + " "
                    + getString(R.string.location_list_miles);
            distance.setText(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers() ? distanceInKM
                    : distanceInMiles);

            // A remote image is loaded only when the first DisplayInfo entry has a non-empty
            // medium image; otherwise the bundled default image is shown and the loading overlay
            // is hidden at once.
            if (store.getDisplayInfo() != null
                    && store.getDisplayInfo().size() > 0
                    && store.getDisplayInfo().get(0) != null
                    && store.getDisplayInfo().get(0).getMediumImage() != null
                    && !store.getDisplayInfo().get(0).getMediumImage().equals("")) {

                // The listener runs once the bitmap has arrived, so the container is sized from
                // the real image rather than from the layout.
                ImageLoader.getInstance().displayImage(
                        CommonUtils.generateImageUri(store.getDisplayInfo().get(0).getMediumImage()), storeImage,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                ImageView iv = (ImageView) view;
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // The loading overlay is hidden when loading completes, fails
                                // or is cancelled.
                                loadingLayout.setVisibility(View.GONE);

                                int imageWidth = loadedImage.getWidth();
                                int imageHeight = loadedImage.getHeight();

                                // The height keeps the bitmap's aspect ratio at the item width: an
                                // 800 by 600 bitmap on a 1080 pixel wide container gives 0.75 ×
                                // 1080 = 810 pixels. A result of zero or less falls back to the
                                // offer image height dimension passed through dpToPx.
                                float ratio = ((float) imageHeight) / imageWidth;

                                int itemWidth = (int) getItemWidth();

                                int desiredHeight;
                                desiredHeight = (int) (ratio * itemWidth);

                                if (desiredHeight <= 0) {
                                    int dim = (int) getResources().getDimension(R.dimen.offer_detail_image_height);
                                    desiredHeight = CommonUtils.dpToPx(dim, StoreDetailActivity.this);
                                }


                                if (storeImage != null) {
                                    try {
                                        // The frame and the image view get the same height so the
                                        // image fills its container; any exception here is only
                                        // logged and the layout keeps its previous sizes.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, desiredHeight);
                                        imageContainerFrameLayout.setLayoutParams(layoutParams);
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, desiredHeight);
                                        storeImage.setLayoutParams(params);
                                    } catch (Exception e) {
                                        Log.v("StoreDetailActivity", "Exception Occurred:" + e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // The overlay is hidden on failure and on cancellation as well, so
                                // it does not stay on screen when no bitmap arrives.
                                loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
            } else {
                storeImage.setImageResource(R.drawable.img_store_default);
                loadingLayout.setVisibility(View.GONE);
            }

        }

        // get the route to the selected location
        bottomRowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final String url = "http://maps.google.com/maps?saddr=" + location.getLatitude() + ","
                        + location.getLongitude() + "&daddr=" + store.getLatitude() + "," + store.getLongitude();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

            }

        });

        // When the brand hides calling, the button and its label become INVISIBLE rather than
        // GONE, so they keep their space in the row.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()){
            callStore.setVisibility(View.VISIBLE);
            callStore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // A null or empty phone number shows an error dialog instead of trying to
                    // dial.
                    if (store.getPhoneNumber() != null && !store.getPhoneNumber().equalsIgnoreCase("")) {

                        openCallIntent(store.getPhoneNumber());

                    } else {

                        CommonUtils.displayAlertDialog(getFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources().getString(R.string.custom_dialog_alert_no_phone_number_available_message_text));
                    }

                }

            });
        } else{
            callStore.setVisibility(View.INVISIBLE);
            if(callTextView != null){
                callTextView.setVisibility(View.INVISIBLE);
            }
        }

        // set action for done Button
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so the back transition still plays, but the
                // coming-from-store-detail flag is not set on this path.
                finish(); // destroy current activity lifecycle
            }
        });

        //Action for Menu Button
        if (!isMenuButtonNotAvailable) {
            // The label is applied only for the menu-type store fragment; otherwise the button is
            // hidden here even if the checks above made it visible, and the click handler is
            // attached either way.
            if(isStoreFragmentMenuType) {
                viewMenuBtn.setText(menuBtnText);
            } else {
                viewMenuBtn.setVisibility(View.GONE);
            }
            viewMenuBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Order-capable stores open the orders tab and all others open the category
                    // list; both receive the store and the capability flag under the same extra
                    // keys this activity reads in onCreate. The target actions come from the
                    // brand, so an action with no matching activity surfaces as
                    // ActivityNotFoundException and is shown as a toast.
                    if (isStoreHasOrderCapability) {
                        try {

                            Intent intent = new Intent();
                            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_ORDERS_TAB));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                            bundle.putParcelable("location.store", store);
                            intent.putExtras(bundle);
                            // clear order instance on restart of ordering
                            OrderManager.getOrderManagerInstance().clearInstance();
                            // remove delivery data
                            OrderManager.getOrderManagerInstance().clearDeliveryData();
                            // The saved full address and apartment or suite are cleared as well,
                            // so a new order does not carry over an earlier delivery address.
                            OrderManager.getOrderManagerInstance().setFullAddress(null);
                            OrderManager.getOrderManagerInstance().setAptSuite(null);
                            // set order Type as Default
                            OrderManager.getOrderManagerInstance().setOrderType(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultOrderMethod());
                            // Started only after the OrderManager reset above, so the orders
                            // screen reads the fresh order state.
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            Log.v("StoreDetailActivity", "[ActivityNotFoundException:OrdersTabActivity]" + e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Any other failure while building or starting the intent gets the
                            // same toast, and the user stays on this screen.
                            Log.v("StoreDetailActivity", "[Exception:OrdersTabActivity]" + e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.IntentAction.ACTION_OPEN_CATEGORY_LIST));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                            bundle.putParcelable("location.store", store);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.v("StoreDetailActivity", "[ActivityNotFoundException:GroupListingActivity]" + e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.v("StoreDetailActivity", "[Exception:GroupListingActivity]" + e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(StoreDetailActivity.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            });
        }
    }

    /**
     * Returns the width used to scale the store image, worked out once and cached in deviceWidth.
     * The first call reads the frame's width; if the frame has not been laid out yet and reports
     * zero, the offer image height dimension converted through dpToPx is used instead. Later calls
     * return the cached value without measuring again.
     */
    private float getItemWidth() {
        if (deviceWidth <= 0) {
            deviceWidth = imageContainerFrameLayout.getWidth();
            if (deviceWidth == 0) {
                // Use the default dimension
                int dim = (int) getResources().getDimension(R.dimen.offer_detail_image_height);
                deviceWidth = CommonUtils.dpToPx(dim, StoreDetailActivity.this);
            }
        }
        return deviceWidth;
    }

    /**
     * Dials the number directly with ACTION_CALL when the device has telephony. On API 23 and
     * above without CALL_PHONE granted it only saves the number and requests the permission;
     * onRequestPermissionsResult then calls this method again, which now finds the permission
     * granted and starts the call. Devices without telephony get a toast and nothing is saved.
     */
    private void openCallIntent(String num) {
        if (CommonUtils.isTelephonyEnabled(this)) {
            phoneNumber = num;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + num));
            if(Build.VERSION.SDK_INT >= 23) {
                // check if permission granted
                if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // request the call permission
                    requestPermissions(new String[] { android.Manifest.permission.CALL_PHONE }, CALL_PERMISSIONS_REQ_CODE);
                }
                else{
                    startActivity(intent);
                }
            }
            else{
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_no_phone_services_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the call request is handled here; anything other than a first result of
        // PERMISSION_GRANTED shows the denial toast, while a grant retries openCallIntent with the
        // number saved before the request.
        switch (requestCode) {
            case CALL_PERMISSIONS_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCallIntent(phoneNumber);
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.custom_dialog_alert_call_phone_permission_not_granted),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        // The superclass is called for every request code, handled or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every startActivity from this screen, including the directions, call and menu intents, plays
     * the up transition right after the launch.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Launches that expect a result play the same up transition.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Back, up and Done all close through this override, so each of them plays the back
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
