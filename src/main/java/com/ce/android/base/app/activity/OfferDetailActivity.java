package com.ce.android.base.app.activity;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.PromoCodeErrorFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.offers.DistributedOfferListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity implements every SDK listener interface itself, so each service callback lands
 * here; which callbacks can fire depends on the listeners registered in onCreate, in the holder
 * listener or in the three ServiceConnections.
 */
public class OfferDetailActivity extends AbstractSocialShareBaseActivity implements
        DistributedOfferListener, DistributedOfferUpdateStatusListener,
        ActivityBasedContentListener, DistributedOfferRedeemListener, OrderOffersListener,
        OrderOfferApplyListener,OrderOfferRemoveListener {

    private static final String TAG = "OfferDetailActivity";

    private IncentivioAplication appContext;
    /**
     * One dialog shared by all requests; null means none exists, which showProgressDialog checks
     * so a second request does not stack another dialog, and stopProgressDialog resets it to null
     * after dismissing.
     */
    private ProgressDialog progressDialog = null;

    private TextView offerTitleTextView;
    private TextView offerShortDescTextView;
    private TextView offerLongDescTextView;
    private ImageView offerImageView;
    private FrameLayout imageContainerFrameLayout;
    private ImageButton doneButton, shareViaFb, shareViaTwitter, shareViaMenu;
    private ImageButton actionButton;
    private ImageButton useButton;
    private ImageButton deleteButton;
    private ImageButton saveButton;
    /**
     * Last status change requested: "SAVED", "DELETED" or "READ", or null before any. It is also
     * set when the request is not sent for lack of connection, so the RETRY branch of the alert
     * listener repeats that change and the status callbacks know which result they are handling.
     */
    private String offerUpdateRequestMode = null;
    private GifImageView gifImageView;
    private VideoEnabledWebView videoEnabledWebView;
    private View loadingLayout;
    private LinearLayout shareRow;
    private FrameLayout customViewContainer;
    private VideoEnabledWebChromeClient webChromeClient;
    private RelativeLayout blurLayout;
    /**
     * True when opened from the check-in result list; then offerPosition indexes the application's
     * cached offer list, successful save, delete and redeem remove that entry, and back simply
     * finishes instead of going home.
     */
    private boolean is_from_check_in_result = false;
    /**
     * Filled from the "distributed_offer_id" extra only inside getDistributedOfferDetail, so it is
     * null until the detail request has been sent; save, mark-as-read, redeem and the check-in
     * result intent all read it.
     */
    private String distributedOfferId;
    private String imageUrl;

    /**
     * Set from the "is_coming_from_checkout" extra; selects the apply-to-order layout in onCreate
     * and makes a successful save also broadcast the promo-code action.
     */
    private boolean isComingFromCheckoutPage = false;

    /**
     * Pending flag for the social-share content request, set on each attempt and cleared only on
     * success, so the alert RETRY repeats the request named by requestedActivityBasedEventName.
     */
    private boolean isRequestingActivityBasedContent = false;
    private String requestedActivityBasedEventName = null;

    /**
     * Set whenever a redeem is attempted and cleared only on redeem success; the alert RETRY
     * checks it after the content flag and before the status-update mode.
     */
    private boolean isRequestedToRedeem = false;
    /**
     * Becomes true only when the image loader delivers a bitmap; onDestroy recycles the image
     * view's bitmap only in that case, so a placeholder resource drawable is left untouched.
     */
    private boolean isImageLoaded = false;


    /**
     * Index into the application's cached offer list, read from the "checkin.result.position"
     * extra; getInt yields 0 when the extra is missing.
     */
    private int offerPosition;
    /**
     * The loaded offer; null until onDistributedOfferServiceSuccess stores it, so every handler
     * that reads it needs the detail to have loaded first.
     */
    private DistributedOfferResponse distributedOfferResponse = null;
    /**
     * True once setUpWebViewForVideo has run; onConfigurationChanged then re-injects the video CSS
     * instead of reloading the image.
     */
    private boolean isVideoWebViewEnabled = false;

    /**
     * Set when loadImage starts; onConfigurationChanged reloads the image only when this is true,
     * so a screen still waiting on the GIF service is not loaded twice.
     */
    private boolean isLoadingImage = false;

    /**
     * Blurred background built from the main layout when the brand enables blur; onDestroy
     * recycles its bitmaps.
     */
    private BlurDrawable blurDrawable = null;
    private RelativeLayout relativeLayout = null;
    /**
     * The GIF, content, distributed offer and redeem services come from ServiceConnectionsHolder;
     * the three order-offer services below are bound by this activity and are set to null by their
     * ServiceConnection on disconnect, which makes the next request bind again.
     */
    private RetrieveGIFImageService retrieveGIFImageService = null;
    private ActivityBasedContentService activityBasedContentService = null;
    private DistributedOfferService distributedOfferService = null;
    private DistributedOfferRedeemService distributedOfferRedeemService = null;
    private OrderOfferApplyService orderOfferApplyService = null;
    private OrderOffersService orderOffersService = null;
    private OrderOfferRemoveService orderOfferRemoveService = null;


    //Order offer.
    private OrderOffer selectedOrderOffer;
    /**
     * Offers applicable to the current order; null until onGetOrderOffersSuccess, and while null
     * getValidPromoOffer finds no match, so use-now shows the promo error dialog.
     */
    private OrderOffersResponse orderOffersResponse;

    /**
     * Single listener for every alert this screen shows, acting by dialog type. USE_OFFER with OK
     * starts redemption, CUSTOM_ERROR does nothing for any button, and every other type handles
     * only RETRY, repeating the pending request in a fixed order: social-share content, then
     * redeem, then the status change named by offerUpdateRequestMode, and otherwise reloading the
     * detail.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {

            if (type == CustomAlertDialog.CustomAlertDialogType.USE_OFFER) {
                switch (event) {
                        case OK:
                            useOffer();
                            break;
                        default:
                                //Nothing to do.
                            break;
                }
            } else if (type == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                    // Do nothing.
            } else {
                // Reached for the remaining types this activity shows, such as NO_INTERNET and
                // GENERIC_ERROR.
                switch (event) {
                        case DISMISS:
                            Log.v(TAG, "Custom Alert Dialog dismissed.");
                            break;
                        case RETRY:
                            Log.v(TAG, "Custom Alert Dialog retry clicked.");
                            // The content flag is checked first and is cleared only on content
                            // success, so a failed share request is retried before an older
                            // pending redeem or status change.
                            if (isRequestingActivityBasedContent) {
                                getActivityBasedContent(requestedActivityBasedEventName);
                            } else if (isRequestedToRedeem) {
                                userRedeemOffer();
                            } else {
                                // Null and "READ" both reload the detail; reloading runs
                                // onDistributedOfferServiceSuccess again, which sends the read
                                // update once more while the offer status is still NEW.
                                if (offerUpdateRequestMode == null) {
                                    getDistributedOfferDetail();
                                } else if (offerUpdateRequestMode.equalsIgnoreCase("READ")) {
                                    getDistributedOfferDetail();
                                } else if (offerUpdateRequestMode.equalsIgnoreCase("SAVED")) {
                                    // Save and delete retries take the id from the loaded offer,
                                    // so they need distributedOfferResponse to be set.
                                    saveOffer(distributedOfferResponse.getDistributedOfferId());
                                } else if (offerUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                                    deleteOffer(distributedOfferResponse.getDistributedOfferId());
                                } else {
                                    getDistributedOfferDetail();
                                }
                            }
                            break;
                        default:
                                //Do nothing.
                            break;
                }
            }
        }
    };

    /**
     * Builds the screen in two variants chosen by the "is_coming_from_checkout" extra, then
     * connects the shared SDK services. The detail request is sent here only when the distributed
     * offer service is already connected; otherwise the holder listener sends it after binding
     * completes. The blur setup at the end runs on delayed handler posts, after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The brand's app theme name, compared case-insensitively with "CARD", selects the card
        // layout; any other theme uses the standard one, and both must provide the view ids looked
        // up below.
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.offer_details_card);
        } else {
            setContentView(R.layout.offer_details);
        }

        // Looks up the platform's internal "up" view id by name at runtime; getIdentifier returns
        // 0 when it does not exist and findViewById may still return null, so both checks guard
        // the swap to the brand back-arrow selector.
        int id = Resources.getSystem().getIdentifier("up", "id", "android");
        if (id > 0) {
            ImageView up = (ImageView) findViewById(id);
            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }
        }

        offerTitleTextView = (TextView) findViewById(R.id.offer_title);
        offerShortDescTextView = (TextView) findViewById(R.id.offer_detail);
        offerLongDescTextView = (TextView) findViewById(R.id.offer_duration);

        offerImageView = (ImageView) findViewById(R.id.offer_image);
        if (offerImageView != null) {
            offerImageView.setContentDescription(getString(R.string.accessibility_detail_item_page_view));
        }
        loadingLayout = findViewById(R.id.loading_layout);

        videoEnabledWebView = (VideoEnabledWebView) findViewById(R.id.offer_web_view_video);
        // A transparent background lets the layout behind show through the video page, which
        // getWebViewContent also makes transparent.
        videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);

        customViewContainer = (FrameLayout) findViewById(R.id.offer_custom_view_container);
        imageContainerFrameLayout = (FrameLayout) findViewById(R.id.offer_detail_image_container_frame_layout);

        // Title capitalisation follows the brand-wide upper-case-titles setting.
        offerTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        appContext = IncentivioAplication.getIncentivioAplicationInstance();

        CommonUtils.setTextViewStyle(getApplicationContext(), offerTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerShortDescTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerLongDescTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
        }


        // Without extras neither button layout is built, so the button fields stay null and no
        // click handlers exist.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            is_from_check_in_result = bundle.getBoolean("from_checkin_result", false);
            isComingFromCheckoutPage = bundle.getBoolean("is_coming_from_checkout", false);

            // In the checkout variant getOrderOffers runs before the buttons exist; if its service
            // is not bound yet it only starts the binding, and the connection callback calls it
            // again to send the request. initButtonLayout is not called on this path, so the use,
            // delete, save and share button fields stay null here.
            if (isComingFromCheckoutPage) {
                //Show only order offer apply.
                getOrderOffers();

                setTitle(getString(R.string.content_promo_offer));
                setUpOfferApplyButtons();

            } else {
                setTitle(getString(R.string.offer_detail_page_header));
                offerPosition = bundle.getInt("checkin.result.position");
                // A missing "offer_status" extra is passed on as null, which initButtonLayout
                // treats like a redeemed offer and shows only delete.
                if (bundle.containsKey("offer_status")) {
                    initButtonLayout(bundle.getString("offer_status"));
                } else {
                    initButtonLayout(null);
                }

                // Saves using the id from the loaded offer, so it needs the detail to have
                // arrived.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveOffer(distributedOfferResponse.getDistributedOfferId());
                    }
                });
                actionButton.setContentDescription(getString(R.string.accessability_save));

                useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Offers whose only purchase type is INTEGRATED are refused with an alert;
                        // otherwise a USE_OFFER confirmation is shown and its OK reaches useOffer
                        // through the shared listener.
                        if (isStandaloneNotAvailable()) {
                            disableRedeemButtonWithError();
                        } else {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.USE_OFFER, getResources().getString(R.string.use_offer_message));
                        }
                    }
                });
                useButton.setContentDescription(getString(R.string.accessability_redeem));

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteOffer(distributedOfferResponse.getDistributedOfferId());
                    }
                });
                deleteButton.setContentDescription(getString(R.string.accessability_delete));

                // Each share action also closes the share popup: the share buttons become
                // invisible and the blur overlay is removed.
                shareViaFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postToFb();
                        resetMenuButtons();
                        blurLayout.setVisibility(View.GONE);
                    }
                });
                shareViaFb.setContentDescription(getString(R.string.accessability_share_fb));

                shareViaTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postToTwitter();
                        resetMenuButtons();
                        blurLayout.setVisibility(View.GONE);
                    }
                });
                shareViaTwitter.setContentDescription(getString(R.string.accessability_share_twitter));

                // Toggles the share popup by the two share buttons' visibility: both INVISIBLE
                // opens the blur overlay and share row, both VISIBLE closes them, and any mixed
                // state does nothing. The row is brought to front after the overlay so it stays on
                // top of it.
                shareViaMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shareViaFb.getVisibility() == View.INVISIBLE && shareViaTwitter.getVisibility() == View.INVISIBLE) {
                            blurLayout.setVisibility(View.VISIBLE);
                            blurLayout.bringToFront();

                            shareRow.bringToFront();
                            shareRow.setVisibility(View.VISIBLE);

                            shareViaFb.setVisibility(View.VISIBLE);
                            shareViaTwitter.setVisibility(View.VISIBLE);
                        } else if (shareViaFb.getVisibility() == View.VISIBLE && shareViaTwitter.getVisibility() == View.VISIBLE) {
                            resetMenuButtons();
                            blurLayout.setVisibility(View.GONE);

                            shareViaFb.setVisibility(View.INVISIBLE);
                            shareViaTwitter.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                shareViaMenu.setContentDescription(getString(R.string.accessability_share_menu));

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the id field, which is set only once getDistributedOfferDetail
                        // has sent its request.
                        saveOffer(distributedOfferId);
                    }
                });
                saveButton.setContentDescription(getString(R.string.accessability_save_offer));

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                doneButton.setContentDescription(getString(R.string.accessibility_close));
            }
        }
        // Centering is applied after setTitle so it works on the final title;
        // onConfigurationChanged repeats it for the new width.
        CommonUtils.centerActionBarTitle(this);

        // On API levels above 18 the home icon and logo are hidden, leaving only the up arrow.
        if (Build.VERSION.SDK_INT > 18) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));

        // The holder listener is registered before the connection checks so that services bound
        // below report back through serviceConnectionsHolderListener.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        // When the distributed offer service is already connected, both of its listeners are set
        // and the detail is requested now; otherwise the application binds it and the holder
        // listener does the same on connect.
        if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
            distributedOfferService = ServiceConnectionsHolder.getInstance()
                    .getDistributedOfferService();
            if (distributedOfferService != null) {
                distributedOfferService.setDistributedOfferListener(this);
                distributedOfferService.setDistributedOfferUpdateStatusListener(this);
                getDistributedOfferDetail();
            }
        } else {
            appContext.bindService(10); // Distributed offer service.
        }

        // The content service is only wired up here; it is first used after a successful social
        // share.
        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(this);
            }
        } else {
            appContext.bindService(9); // Activity based content service.
        }

        // Taken without binding; if it is null, onDistributedOfferServiceSuccess skips image
        // loading entirely for non-video offers.
        retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();

        // With background blur enabled, the offer block and first button row are hidden, the
        // blurred background is built from the main layout after 500 ms, and the two are shown
        // again 250 ms after it is applied. Both posts run after onCreate, so the views they touch
        // must still exist then.
        if(IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()){
            final RelativeLayout mainRelativeView = (RelativeLayout) findViewById(R.id.offer_detail_main_relative_layout);
            relativeLayout = (RelativeLayout) findViewById(R.id.offer_detail_relative_layout);

            final LinearLayout offerBlock = (LinearLayout) findViewById(R.id.offer_block);
            offerBlock.setVisibility(View.GONE);
            final LinearLayout buttonRowOne = (LinearLayout) findViewById(R.id.button_row_1);
            buttonRowOne.setVisibility(View.GONE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An existing blur drawable is reused rather than rebuilt.
                    if (blurDrawable == null) {
                        blurDrawable = new BlurDrawable(mainRelativeView, 75);
                    }
                    relativeLayout.setBackground(blurDrawable);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            offerBlock.setVisibility(View.VISIBLE);
                            buttonRowOne.setVisibility(View.VISIBLE);
                        }
                    }, 250);
                }
            }, 500);
        }
    }



    /**
     * Shown when the loaded offer is not among the order's applicable offers. When the fragment
     * reports its navigation is done, the promo-code action is broadcast and this screen closes;
     * the dialog title comes from the loaded offer.
     */
    private void showPromoOfferErrorDialog() {
        FragmentManager fragmentManager = this.getFragmentManager();
        PromoCodeErrorFragment promoCodeErrorDialog = new PromoCodeErrorFragment();
        promoCodeErrorDialog.setData(distributedOfferResponse.getTitle(),
                new PromoCodeErrorFragment.onPromoCodeNavigationListener() {
            @Override
            public void onPromoCodeNavigationDone() {
                //Close offer dialog activity  i.e. onBackpressed.
                broadcastPromoCodeActions();
                finish();
            }
        });
        promoCodeErrorDialog.show(fragmentManager, "EMPTY_TAG");
    }


    /**
     * Linear search of the order's applicable offers for one whose distributed offer id equals the
     * loaded offer's, ignoring case; the first match wins. Returns null when there is no order
     * manager, no response yet, or an empty list. For example, applicable ids [a1, B2] and a
     * loaded id of b2 return the second entry.
     */
    private OrderOffer getValidPromoOffer() {
        if (OrderManager.getOrderManagerInstance() != null) {
            if (orderOffersResponse != null && orderOffersResponse.getApplicableOffers() != null
                    && !orderOffersResponse.getApplicableOffers().isEmpty()) {
                for (int i = 0; i < orderOffersResponse.getApplicableOffers().size();
                     i++) {

                if (orderOffersResponse.getApplicableOffers().get(i).getDistributedOfferId().equalsIgnoreCase(distributedOfferResponse.getDistributedOfferId())) {
                    return orderOffersResponse.getApplicableOffers().get(i); //Return Valid offer.
                }

                }
            }
        }
        return null;
    }

    /**
     * Get the offers available for an order.
     */
    public void getOrderOffers() {
        // Without a bound service this call only binds; orderOffersServiceConnection calls back
        // into this method once connected, and that second call sets the listener, shows progress
        // and sends the request built by OrderManager.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOffersService != null) {
                orderOffersService.setOrderOffersListener(this);
                try {
                    showProgressDialog();
                    orderOffersService.getOrderOffers(OrderManager.getOrderManagerInstance().getOrderOfferRequest());
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent orderOffersBindIntent = new Intent(this, OrderOffersService.class);
                bindService(orderOffersBindIntent, orderOffersServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * Stores the response for getValidPromoOffer; until it arrives the use-now button shows the
     * promo error dialog instead of applying.
     */
    @Override
    public void onGetOrderOffersSuccess(OrderOffersResponse orderOffersResponse) {
        this.orderOffersResponse = orderOffersResponse;
        stopProgressDialog();
    }

    @Override
    public void onGetOrderOffersError(IncentivioException incentivioException) {
        stopProgressDialog();
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }


    /**
     * Applies selectedOrderOffer, which the use-now handler sets beforehand, to the order id held
     * by OrderManager, sending the current location and local time. The apply listener is
     * registered only in orderOffersApplyServiceConnection, so the first call binds and the
     * connection re-enters this method to send the request.
     */
    private void applyOrderOffer() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOfferApplyService != null) {
                try {
                    OrderOfferApplyRequest offerApplyRequest = new OrderOfferApplyRequest();
                    offerApplyRequest.setDistributedOfferId(selectedOrderOffer.getDistributedOfferId());
                    offerApplyRequest.setOfferId(selectedOrderOffer.getOfferId());
                    // Coordinates are sent as decimal strings of the current location.
                    offerApplyRequest.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
                    offerApplyRequest.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
                    offerApplyRequest.setLocalDateTime(CommonUtils.getCurrentDateTime());

                    showProgressDialog();
                    orderOfferApplyService.applyOrderOffers(offerApplyRequest,
                            OrderManager.getOrderManagerInstance().getOrderID());
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                Intent orderOffersBindIntent = new Intent(this, OrderOfferApplyService.class);
                bindService(orderOffersBindIntent, orderOffersApplyServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * A successful apply tells the check-in result screen through a broadcast and closes this
     * screen.
     */
    @Override
    public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse orderOfferApplyResponse) {
        stopProgressDialog();
        broadcastPromoCodeActions(); //On Success finish current dialog activity.
        finish();
    }

    @Override
    public void onGetOrderOfferApplyError(IncentivioException incentivioException) {
        stopProgressDialog();
        // Apply errors show only a short toast with the localised error description; the screen
        // stays open so the user can try again.
        Toast.makeText(OfferDetailActivity.this, incentivioException.getErrorDescription(OfferDetailActivity.this), Toast.LENGTH_SHORT).show();
    }



    /**
     * Remove offer associated for an order
     */
    private void removeOrderOffer() {
        // Removes the offer currently applied to the order, identified by OrderManager's applied
        // offer id; it is the first step when another offer is already applied, and its success
        // callback continues with applyOrderOffer.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(this);
                try {
                    OrderOfferRemoveRequest offerRemoveRequest = new OrderOfferRemoveRequest();
                    offerRemoveRequest.setOfferId(OrderManager.getOrderManagerInstance().getAppliedOfferId());
                    showProgressDialog();
                    orderOfferRemoveService.removeOrderOffers(offerRemoveRequest,
                            OrderManager.getOrderManagerInstance().getOrderID());
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                Intent orderOffersBindIntent = new Intent(OfferDetailActivity.this, OrderOfferRemoveService.class);
                bindService(orderOffersBindIntent, orderOffersRemoveServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * The progress dialog is deliberately left up: applyOrderOffer calls showProgressDialog, which
     * does nothing while one exists, and the apply callbacks stop it.
     */
    @Override
    public void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse orderOfferRemoveResponse) {

        // Previous offer removed, apply the selected one.
        applyOrderOffer();

    }

    /**
     * CUSTOM_ERROR is ignored by the shared alert listener, so this alert offers no retry.
     */
    @Override
    public void onOrderOfferRemoveError(IncentivioException incentivioException) {
        stopProgressDialog();
        Log.e(TAG, incentivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getString(R.string.error_message_order_offer_remove));
    }





    /**
     * Called only for configuration changes the activity handles itself. In video mode CSS sized
     * for the new orientation is injected; in image mode the cached width is reset and the image
     * reloaded 150 ms later so getItemWidth measures the container at its new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");

        if (isVideoWebViewEnabled) {
            // Re-apply the video CSS for the new screen size.
            injectCSS();
        } else {
            if (isLoadingImage) {
                deviceWidth = 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadImage();
                    }
                }, 150);
            }
        }

        CommonUtils.centerActionBarTitle(this);
    }

    /**
     * Shares the title with a local image URI: the bitmap already shown in the image view is used
     * when CommonUtils can produce a URI for it; otherwise imageUrl is downloaded with the image
     * loader and shared once loading completes. The brand configuration supplies the consumer key
     * and secret.
     */
    private void postToTwitter() {
        Uri bmp = CommonUtils.getLocalBitmapUri(offerImageView);
        if (bmp != null) {
            try {
                publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                        appContext.getBrand().getTwitterConsumerSecret(),
                        offerTitleTextView.getText().toString(), bmp, getTheBrandURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: " + e.getMessage());
                Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            showProgressDialog();
            // Progress is shown only for the download path and stopped when loading completes,
            // before publishing.
            ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(imageUrl), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Uri bmpUri = CommonUtils.getLocalBitmapUri(loadedImage);
                    stopProgressDialog();
                    try {
                        publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                                appContext.getBrand().getTwitterConsumerSecret(),
                                offerTitleTextView.getText().toString(), bmpUri, getTheBrandURL());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Log.v(TAG, "Exception Occurred: " + e.getMessage());
                        Toast.makeText(OfferDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Unlike the other network, the remote image URL is passed as is, together with the title and
     * short description text currently shown.
     */
    private void postToFb() {
        publishToFacebook(offerTitleTextView.getText().toString(), offerShortDescTextView.getText().toString(), Uri.parse(imageUrl), getTheBrandURL());
    }

    /**
     * Falls back to a fixed default address when the brand or its URL is null.
     */
    private String getTheBrandURL() {
        String brandURL = "http://www.default-brand.example";

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl() != null) {
            brandURL = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl();
        }
        return brandURL;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each unbind is wrapped because unbindService throws for a connection that was never bound,
     * which is the case for whichever order-offer services this screen did not use. Only the
     * content service is released through the application here; the redeem service is released in
     * openUseOfferActivity.
     */
    @Override
    protected void onDestroy() {


        try {
            unbindService(orderOffersRemoveServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(orderOffersApplyServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(orderOffersServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }


        appContext.unbindService(9); // Activity based content service.

        // Releasing Blur Drawable Bitmaps.
        if (blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }

        // Release the drawable attached to self view.
        if (relativeLayout != null) {
            // The layout's background is cast to BlurDrawable and detached first, so the view no
            // longer draws it once its bitmaps are recycled.
            BlurDrawable blurDrawableR = (BlurDrawable) relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if (blurDrawableR != null) {
                blurDrawableR.setCallback(null);
                blurDrawableR.recycleBitmaps();
            }
        }

        // Release the drawable attached to self view.
        if (offerImageView != null) {
            // The image view's drawable is assumed to be a BitmapDrawable; its bitmap is recycled
            // only when the image loader supplied it, leaving resource placeholders alone.
            BitmapDrawable imageViewDrawable = (BitmapDrawable) offerImageView.getDrawable();
            offerImageView.setBackgroundResource(0);
            if (imageViewDrawable != null) {
                imageViewDrawable.setCallback(null);
                if (isImageLoaded) {
                    imageViewDrawable.getBitmap().recycle();
                }
            }
        }
        Log.v(TAG, "Destroying Offer Detail Activity.");

        // super.onDestroy runs last so the views and connections above are still available while
        // they are released.
        super.onDestroy();
    }

    /**
     * Disables the use button until an error re-enables it, so a second redeem cannot start while
     * one is pending. With the redeem service connected the redeem is sent now; otherwise binding
     * it leads to serviceConnectionsHolderListener, which redeems on connect.
     */
    private void useOffer() {
        useButton.setEnabled(false);
        if (ServiceConnectionsHolder.getInstance().isDistributedOfferRedeemServiceConnected()) {
            distributedOfferRedeemService = ServiceConnectionsHolder.getInstance()
                    .getDistributedOfferRedeemService();
            if (distributedOfferRedeemService != null) {
                distributedOfferRedeemService.setDistributedOfferRedeemListener(this);
                userRedeemOffer(); //Redeem offer.
            }
        } else {
            appContext.bindService(15); // Distributed offer redeem service.
        }
    }

    /**
     * Marks the redeem as pending before anything else, so RETRY on the no-internet alert repeats
     * it. Location falls back from the last known fix to the application's default, and the
     * request carries the local time, the id field, a null fourth argument and an empty receipt
     * map.
     */
    private void userRedeemOffer() {
        isRequestedToRedeem = true;
        if (CommonUtils.isConnectionAvailable(this)) {
            try {
                if (distributedOfferRedeemService != null) {

                    HashMap<String, ArrayList<String>> receiptParams = new HashMap<String, ArrayList<String>>();
                    Location currentLocation = LocationUtil.getInstance().getLastKnownLocation();
                    if (currentLocation == null) {
                        currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }
                    DistributedOfferRedeemRequest offerRedeemRequest = new DistributedOfferRedeemRequest(CommonUtils.getCurrentDateTime(),
                            String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()),
                            distributedOfferId, null, receiptParams);

                    // The dialog is shown only after the call returns; if the call throws,
                    // stopProgressDialog finds no dialog and does nothing.
                    distributedOfferRedeemService.redeemDistributedOfferById(offerRedeemRequest);
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

	/**
	 * Sends a DELETED status update and records the mode so the update callbacks and RETRY know
	 * what was asked. Offline, only the mode is recorded so RETRY on the alert repeats the delete;
	 * with a null service nothing is sent and the mode is left as it was.
	 */
	private void deleteOffer(String distributedOfferId) {
        if (CommonUtils.isConnectionAvailable(this)) {
            DistributedOfferStatusUpdateRequest offerStatusUpdateRequest =
                    new DistributedOfferStatusUpdateRequest(distributedOfferId, "DELETED");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(offerStatusUpdateRequest);
                    offerUpdateRequestMode = "DELETED";
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            offerUpdateRequestMode = "DELETED";
        }
    }

    /**
     * Releases the redeem service, passes the offer's title, ids, code and code format plus the
     * check-in position and origin to UseOfferActivity, then finishes, leaving that screen in
     * place of this one.
     */
    private void openUseOfferActivity() {
        appContext.unbindService(15); // Distributed offer redeem service.
        Intent useOfferIntent = new Intent(this, UseOfferActivity.class);
        useOfferIntent.putExtra("message_title", distributedOfferResponse.getTitle());
        useOfferIntent.putExtra("distributed_offer_id", distributedOfferResponse.getDistributedOfferId());
        useOfferIntent.putExtra("OfferID", distributedOfferResponse.getOfferId());
        useOfferIntent.putExtra("offer_code", distributedOfferResponse.getOfferCode());
        useOfferIntent.putExtra("code_format", distributedOfferResponse.getCodeFormat());
        useOfferIntent.putExtra("checkin.result.position", offerPosition);
        useOfferIntent.putExtra("from_checkin_result", is_from_check_in_result);

        startActivity(useOfferIntent);
        finish();
    }

    /**
     * Same flow as deleteOffer with the SAVED status; success closes the screen and, from
     * checkout, also broadcasts the promo-code action.
     */
    private void saveOffer(String distributedOfferId) {
        if (CommonUtils.isConnectionAvailable(this)) {
            DistributedOfferStatusUpdateRequest offerStatusUpdateRequest =
                    new DistributedOfferStatusUpdateRequest(distributedOfferId, "SAVED");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(offerStatusUpdateRequest);
                    offerUpdateRequestMode = "SAVED";
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            offerUpdateRequestMode = "SAVED";
        }
    }

	/**
	 * Sends a READ status update like the save and delete methods, but the local broadcast
	 * carrying the offer id goes out whether or not the update was sent, so listening screens
	 * refresh even offline.
	 */
	private void offerMarkAsRead(String distributedOfferId) {
        if (CommonUtils.isConnectionAvailable(this)) {
            DistributedOfferStatusUpdateRequest offerStatusUpdateRequest = new DistributedOfferStatusUpdateRequest(distributedOfferId, "READ");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(offerStatusUpdateRequest);
                    offerUpdateRequestMode = "READ";
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            offerUpdateRequestMode = "READ";
        }

        Intent messageRefereshIntent = new Intent();
        messageRefereshIntent.setAction("messages_offers_update");
        messageRefereshIntent.putExtra("extra_key_for_offer_id", distributedOfferId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageRefereshIntent);
    }

    /**
     * Location updates start here and stop in onPause. Without an authentication session the
     * screen redirects by login flow and finishes: DEFAULT starts SignInActivity,
     * HOME_SCREEN_FIRST broadcasts "open_sign_in", and any other flow just finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocationUtil.getInstance().startLocationUpdates();
        videoEnabledWebView.onResume();
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
            Log.d(TAG, "[OnResume] No user session.");
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                    .getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                final Intent signinIntent = new Intent(this, SignInActivity.class);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                startActivity(signinIntent);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                    .getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                final Intent loginIntent = new Intent();
                loginIntent.setAction("open_sign_in");
                LocalBroadcastManager.getInstance(this).sendBroadcast(loginIntent);
            }

            this.finish();
        }
    }

    /**
     * Location updates stop before super.onPause, and the web view is paused so video playback and
     * its scripts halt while the screen is hidden.
     */
    @Override
    protected void onPause() {
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
        videoEnabledWebView.onPause();
    }

    /**
     * Needs connectivity, the "distributed_offer_id" extra and a connected service; when the extra
     * or service is missing it does nothing and shows no error. The id is stored in the field
     * here, in the app's language, and later actions reuse it.
     */
    private void getDistributedOfferDetail() {
        if (CommonUtils.isConnectionAvailable(this)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Get the offer ID from the bundle and load the offer details accordingly
                if (bundle.containsKey("distributed_offer_id")) {

                    if (distributedOfferService != null) {

                        distributedOfferId =
                                bundle.getString("distributed_offer_id");
                        DistributedOfferRequest distributedOfferRequest =
                                new DistributedOfferRequest(distributedOfferId, IncentivioAplication
                                        .getIncentivioAplicationInstance().getLanguageCode());
                        try {
                            distributedOfferService.getDistributedOffer(distributedOfferRequest);
                            showProgressDialog();
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds the first button row from the status extra. USER_REDEEMED, SYSTEM_REDEEMED, EXPIRED
     * and a missing status get only delete; any other status gets share when the brand allows it,
     * then use, then save unless already SAVED, then done and delete. For example, status NEW with
     * sharing allowed gives share, use, save, done, delete.
     */
    private void initButtonLayout(String status) {

        LinearLayout buttonRow1 = (LinearLayout) findViewById(R.id.button_row_1);

        blurLayout = (RelativeLayout) findViewById(R.id.blur_layout);
        // Touching the overlay closes the share popup, and returning true consumes the touch so it
        // does not reach views underneath.
        blurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                blurLayout.setVisibility(View.GONE);
                resetMenuButtons();
                return true;
            }
        });

        shareRow = (LinearLayout) findViewById(R.id.message_detail_share_row);
        shareRow.setVisibility(View.GONE);

        shareViaMenu = CommonUtils.getImageButton(this, R.id.message_detail_share_button, R.drawable.selector_share_button);

        shareRow.bringToFront();

        shareViaFb = (ImageButton) findViewById(R.id.message_detail_shareViaFb);
        shareViaTwitter = (ImageButton) findViewById(R.id.message_detail_shareViaTwitter);
        actionButton = CommonUtils.getImageButton(this, R.id.action_button, R.drawable.selector_save_button);

        deleteButton = CommonUtils.getImageButton(this, R.id.delete_button, R.drawable.selector_delete_button);
        useButton = CommonUtils.getImageButton(this, R.id.use_button, R.drawable.selector_use_button);
        saveButton = CommonUtils.getImageButton(this, R.id.save_button, R.drawable.selector_save_button);
        doneButton = CommonUtils.getImageButton(this, R.id.done_button, R.drawable.selector_done_button);

        if (status != null) {
            if (status.equalsIgnoreCase("USER_REDEEMED")
                    || status.equalsIgnoreCase("SYSTEM_REDEEMED")
                    || status.equalsIgnoreCase("EXPIRED")) {

                buttonRow1.addView(deleteButton);

            } else {
                if (IncentivioAplication.getIncentivioAplicationInstance().isAllowShareOfferOnSocialMedia()) {
                    buttonRow1.addView(shareViaMenu);
                }

                buttonRow1.addView(useButton);

                if (!status.equalsIgnoreCase("SAVED")) {
                    buttonRow1.addView(saveButton);
                }

                buttonRow1.addView(doneButton);
                buttonRow1.addView(deleteButton);
            }
        } else {
            buttonRow1.addView(deleteButton);
        }

        // With sharing allowed, the share row becomes a fixed 400 by 250 pixel box aligned to the
        // left and bottom edges of the button row, so it opens over the row.
        if (IncentivioAplication.getIncentivioAplicationInstance().isAllowShareOfferOnSocialMedia()) {
            RelativeLayout.LayoutParams shareRowParams = new RelativeLayout.LayoutParams(400, 250);
            shareRowParams.addRule(RelativeLayout.ALIGN_LEFT, buttonRow1.getId());
            shareRowParams.addRule(RelativeLayout.ALIGN_BOTTOM, buttonRow1.getId());
            shareRow.setLayoutParams(shareRowParams);
        }
    }

    /**
     * Checkout variant: hides the share row and blur overlay, clears the row's background, stacks
     * it vertically and fills it with a use-now and a save-later button styled as buttons.
     */
    private void setUpOfferApplyButtons() {

        shareRow = (LinearLayout) findViewById(R.id.message_detail_share_row);
        shareRow.setVisibility(View.GONE);
        blurLayout = (RelativeLayout) findViewById(R.id.blur_layout);
        blurLayout.setVisibility(View.GONE);

        LinearLayout buttonRow1 = (LinearLayout) findViewById(R.id.button_row_1);
        buttonRow1.setBackground(null);
        buttonRow1.setOrientation(LinearLayout.VERTICAL);

        Button useNowButton = CommonUtils.getButton(this,R.id.btn_use_now, true, getString(R.string.use_now));
        Button saveLaterButton = CommonUtils.getButton(this,R.id.btn_save_later, false, getString(R.string.save_later));

        CommonUtils.setTextViewStyle(getApplicationContext(),
                useNowButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                saveLaterButton, TextViewUtils.TextViewTypes.BUTTON);

        useNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Use-now applies only an offer that matches one of the order's applicable offers.
                // If the order has no applied offer it applies directly; otherwise it removes the
                // applied one first and the remove callback applies the new one. An unmatched
                // offer shows the promo error dialog.
                if (isComingFromCheckoutPage) {
                    selectedOrderOffer = getValidPromoOffer();
                    if (selectedOrderOffer != null) {
                        //If offer is in applicable offer.
                        if(OrderManager.getOrderManagerInstance().getAppliedOfferId() == null) {
                            applyOrderOffer();
                        } else { //If already have one offer applied.
                            removeOrderOffer();
                        }
                    } else {
                        //Show error dialog.
                        showPromoOfferErrorDialog();
                    }

                }
            }
        });

        saveLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save-later uses the id field, which is set only when the detail request was
                // sent.
                saveOffer(distributedOfferId);
            }
        });

        buttonRow1.addView(useNowButton);
        buttonRow1.addView(saveLaterButton);

    }




    /**
     * INVISIBLE rather than GONE keeps the buttons' space and matches the state the share toggle
     * checks to decide whether the popup is open.
     */
    public void resetMenuButtons() {
        shareViaFb.setVisibility(View.INVISIBLE);
        shareViaTwitter.setVisibility(View.INVISIBLE);
    }

    /**
     * Only a successful post counts: it requests activity-based content under the event name
     * "socialmedia:fb" or "socialmedia:tw"; failed or other responses are only logged.
     */
    @Override
    public void onSocialMediaResponse(SocialMediaType type, SocialMediaResponseState state) {
        Log.v(TAG, "[onSocialMediaResponse] Received Social Media response:Type::" + type + " ::State::" + state);

        switch (type) {
            case FB:
                if (state == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:fb");
                }
                break;
            case TWITTER:
                if (state == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:tw");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the event name and pending flag first so RETRY can repeat the request. The event
     * data maps the event name to one entry, a prefix plus the offer id, where the prefix is LOF
     * for loyalty offers and OFF otherwise. For example, a loyalty offer with id 42 shared
     * successfully gives {"socialmedia:fb": ["LOF:42"]}.
     */
    private void getActivityBasedContent(String basedEventName) {

        isRequestingActivityBasedContent = true;
        requestedActivityBasedEventName = basedEventName;

        if (CommonUtils.isConnectionAvailable(this)) {
            Location currentLocation = LocationUtil.getInstance().getLastKnownLocation();
            if (currentLocation == null) {
                currentLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
            }
            try {
                if (activityBasedContentService != null) {
                    String envPrefix = "OFF";
                    if (distributedOfferResponse.isLoyaltyOffer()) {
                        envPrefix = "LOF";
                    }
                    ArrayList<String> eventDataList = new ArrayList<String>();
                    eventDataList.add(envPrefix + ":" +
                            distributedOfferResponse.getOfferId());

                    HashMap<String, ArrayList<String>> basedEventData = new HashMap<String, ArrayList<String>>();
                    basedEventData.put(basedEventName, eventDataList);

                    ActivityBasedContentRequest activityBasedContentRequest =
                            new ActivityBasedContentRequest(IncentivioAplication
                                    .getIncentivioAplicationInstance().getLanguageCode(),
                                    String.valueOf(currentLocation.getLatitude()),
                                    String.valueOf(currentLocation.getLongitude()),
                                    CommonUtils.getCurrentDateTime(), basedEventData);
                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The action bar's home arrow follows the same path as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With the bottom tab menu enabled back just finishes. Otherwise the video chrome client is
     * asked first; when it reports the press handled, the web view goes back in its history or
     * reloads when it cannot. Failing that, screens opened from check-in results finish and others
     * return to MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            finish();
        } else {
            // notify the webChromeClient that the back-button has been pressed
            if (webChromeClient != null && webChromeClient.onBackPressed()) {
                if (videoEnabledWebView.canGoBack()) {
                    videoEnabledWebView.goBack();
                } else {
                    videoEnabledWebView.reload();
                }
            } else if (is_from_check_in_result) {
                finish();
            } else {
                backToHome();
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, closes the
     * activities above it and delivers the intent to it rather than creating another instance.
     */
    private void backToHome() {
        Intent intent = new Intent(OfferDetailActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Creates and shows a dialog only when none exists, so overlapping requests share one; it
     * cannot be cancelled and stays until a callback stops it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Skipped once the activity is finishing; otherwise a showing dialog is dismissed and the
     * field cleared so the next request creates a fresh one.
     */
    private void stopProgressDialog() {
        if(!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    /**
     * Check whether the offer can only be redeemed as an integrated purchase.
     *
     * @return true if the only purchase type is INTEGRATED.
     */
    private boolean isStandaloneNotAvailable() {
        // Examples: [INTEGRATED] gives true; [INTEGRATED, another type] gives false because the
        // list has two entries; a null or empty list gives false. The name comparison ignores
        // case.
        if (distributedOfferResponse.getPurchaseTypes() != null && distributedOfferResponse.getPurchaseTypes().size() > 0){
            if ((distributedOfferResponse.getPurchaseTypes().size() == 1)) {
                if(distributedOfferResponse.getPurchaseTypes().get(0).name().equalsIgnoreCase("INTEGRATED")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the screen from the loaded offer; a null response shows a toast and closes. A long
     * description containing an iframe and a YouTube or Vimeo reference is shown in the video web
     * view; otherwise it is plain text and the image goes through the GIF service, which reports
     * the image type before any bytes. An offer still NEW is then marked read.
     */
    @Override
    public void onDistributedOfferServiceSuccess(DistributedOfferResponse distributedOfferResponse) {
        stopProgressDialog();

        if (distributedOfferResponse != null) {
            this.distributedOfferResponse = distributedOfferResponse;
            // The null check covers the checkout variant, where no use button exists;
            // integrated-only offers get the selected background straight away.
            if (useButton != null && isStandaloneNotAvailable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    useButton.setBackground(getResources().getDrawable(R.drawable.img_use_selected,null));
                } else {
                    useButton.setBackground(getResources().getDrawable(
                            R.drawable.img_use_selected));
                }
            }


            offerTitleTextView.setText(distributedOfferResponse.getTitle());
            offerShortDescTextView.setText(distributedOfferResponse.getShortDescription());
            imageUrl = CommonUtils.generateImageUri(distributedOfferResponse
                    .getMediumImage());
            gifImageView = (GifImageView) findViewById(R.id.offer_image_gif);
            // The iframe test and the site test are separate substring checks, so both strings
            // only have to appear somewhere in the description.
            if (distributedOfferResponse.getLongDescription().contains("<iframe") &&
                    (distributedOfferResponse.getLongDescription().contains("vimeo.com") || distributedOfferResponse.getLongDescription().contains("youtube.com"))) {
                setUpWebViewForVideo(getWebViewContent(distributedOfferResponse.getLongDescription()));
            } else {
                offerLongDescTextView.setText(distributedOfferResponse.getLongDescription());
                try {
                    // The key is captured so the success callback can ignore data delivered for
                    // any other image.
                    final String imageKey = distributedOfferResponse.getMediumImage();
                    if (retrieveGIFImageService != null) {
                        Log.v(TAG, "[OfferDetailActivity:onDistributedOfferServiceSuccess:]ImageKey:" + imageKey);
                        retrieveGIFImageService.getImageData(imageKey, new RetrieveGIFImageListener() {
                            @Override
                            public void onRetrieveGIFImageError(IncentivioException e) {
                                Log.i(TAG, "onRetrieveGIFImageFile message:" + e.getErrorMessage());
                            }

                            @Override
                            public void onRetrieveGIFImageSuccess(String id,
                                                                  byte[] bytes_array) {
                                Log.v(TAG, "[OfferDetailActivity:onDistributedOfferServiceSuccess:onRetrieveGIFImageSuccess]ImageID:" + id);
                                // Only bytes for this offer's key are shown: the GIF view replaces
                                // the static image and the loading spinner, then its animation
                                // starts.
                                if(id.equals(imageKey)){
                                    Log.v(TAG, "GIF image");
                                    gifImageView.setBytes(bytes_array);
                                    gifImageView.setVisibility(View.VISIBLE);
                                    if(offerImageView.getVisibility() == View.VISIBLE){
                                        offerImageView.setVisibility(View.GONE);
                                    }
                                    if(loadingLayout.getVisibility() == View.VISIBLE){
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                    gifImageView.startAnimation();
                                }
                            }

                            @Override
                            public void onImageTypeReceived(boolean isGif) {
                                Log.v(TAG, "[OfferDetailActivity:onDistributedOfferServiceSuccess:onImageTypeReceived]IS GIF : " + isGif);
                                // For non-GIF images the bitmap loader takes over; for GIFs only
                                // the static view is hidden here and the bytes arrive in
                                // onRetrieveGIFImageSuccess.
                                if(isGif){
                                    if(offerImageView.getVisibility() == View.VISIBLE){
                                        offerImageView.setVisibility(View.GONE);
                                    }
                                }else{
                                    loadImage();
                                }
                            }
                        });
                    }
                } catch (IncentivioException e) {
                    Log.e(TAG, "Exception Occured[GIF Image Loader]:" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
            // The id field is used, which holds the same id the detail was requested with.
            if (distributedOfferResponse.getStatus().equalsIgnoreCase("NEW")) {
                offerMarkAsRead(distributedOfferId);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Offer detail loading failed.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Swaps the use button to its selected background and shows a CUSTOM_ERROR alert explaining
     * the offer applies to mobile orders; the shared listener ignores that alert's buttons, and
     * the button's enabled state is not changed.
     */
    private void disableRedeemButtonWithError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            useButton.setBackground(getResources().getDrawable(R.drawable.img_use_selected,null));
        } else {
            useButton.setBackground(getResources().getDrawable(
                    R.drawable.img_use_selected));
        }
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                getResources().getString(R.string.redeem_offer_apply_to_mobile_order_message_text));
    }

    /**
     * Displays the medium image and sizes the container and image view to keep its aspect ratio at
     * the item width. For an 800 by 600 bitmap and a 1080 pixel container the ratio is 0.75 and
     * the height 810. A height of zero or less falls back to the offer_detail_image_height
     * dimension.
     */
    private void loadImage() {
        // Flagged before loading so a rotation during the load also triggers a reload.
        isLoadingImage = true;
        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(distributedOfferResponse.getMediumImage()), offerImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "[OfferDetailActivity:onDistributedOfferServiceSuccess:ImageLoader]Image Loaded:" + imageUri);
                isImageLoaded = true;
                loadingLayout.setVisibility(View.GONE);
                offerImageView.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                float width = loadedImage.getWidth();
                float height = loadedImage.getHeight();
                float ratio = height / width;
                float displayWidth = getItemWidth();
                int displayHeight = (int) (ratio * displayWidth);
                if (displayHeight <= 0) {
                    displayHeight = (int) getResources().getDimension(R.dimen.offer_detail_image_height);
                }
                if (offerImageView != null) {
                    try {
                        // Both the container and the image view get the computed height at full
                        // width; failures while setting layout parameters are only logged.
                        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
                        imageContainerFrameLayout.setLayoutParams(frameLayoutParams);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, displayHeight);
                        offerImageView.setLayoutParams(params);
                    } catch (Exception e) {
                        Log.v(TAG, "Exception Occurred:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingLayout.setVisibility(View.GONE);
                offerImageView.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                offerImageView.setImageResource(R.drawable.img_store_default);
                if (offerImageView != null) {
                    try {
                        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageContainerFrameLayout.setLayoutParams(frameLayoutParams);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        offerImageView.setLayoutParams(params);
                    } catch (Exception e) {
                        Log.v(TAG, "Exception Occurred:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Cached container width used by getItemWidth; zero or less means not yet measured, and
     * onConfigurationChanged resets it to zero.
     */
    private int deviceWidth = 0;

    /**
     * Wraps the description in a transparent HTML page with the video CSS and a script for the
     * first iframe only: it is made transparent, and when its src contains youtube or vimeo at an
     * index above 0, "?showinfo=0&modestbranding=1" is appended. For example, a src ending in
     * /embed/abc becomes /embed/abc?showinfo=0&modestbranding=1.
     */
    private String getWebViewContent(String longDescription) {
        StringBuilder webViewContent = new StringBuilder();
        webViewContent.append("<html><head><style type=\"text/css\">")
                .append(getCSS())
                .append("</style></head><body style=\"background-color:transparent\"><div class=\"video-container\" style=\"background-color:transparent\">")
                .append(longDescription)
                .append("</div>")
                        //Allow the iframes to be transparent.
                //Adding modestbranding=1 to get only youtube logo present in the video and removing video title bar on.
                //Mobile web page.
                .append("<script>")
                .append("document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');")
                .append("var checkurl = document.getElementsByTagName('iframe')[0].src;")
                .append("var isyoutube = checkurl.search(\"youtube\");")
                .append("var isvimeo = checkurl.search(\"vimeo\");")
                .append("if (isyoutube > 0 || isvimeo > 0) {")
                .append("var value = document.getElementsByTagName('iframe')[0].src;")
                .append("var info = \"?showinfo=0\";")
                .append("var embedUrl = value + info;")
                .append("document.getElementsByTagName('iframe')[0].src = embedUrl + \"&modestbranding=1\";")
                .append("var final = document.getElementsByTagName('iframe')[0].src;}")
                .append("</script>")
                .append("</body></html>");

        return webViewContent.toString();
    }



    /**
     * Sizes come from the display: portrait (width below height, e.g. 1080 by 1920) reserves 200px
     * of top padding with 200px iframes; landscape or square uses 280px padding with 100% height.
     * The zero-height container with top padding gives the absolutely positioned iframe its box.
     */
    private String getCSS() {
        StringBuilder sb = new StringBuilder();

        Display displayScreen = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        displayScreen.getSize(size);
        int width = size.x;
        int height = size.y;

        String height1 = "200px";
        String videoHeight;

        if (width < height) {
            // Portrait.
            videoHeight = "200px";
        } else {
            height1 = "280px";
            videoHeight = "100%";
        }

        sb.append("body {margin: 0px;}")
                .append(".video-container {")
                .append("position: relative;padding-bottom: 0;padding-top: ")
                .append(height1)
                .append(";")
                .append("height: 0;overflow: hidden;}")
                .append(".video-container iframe,")
                .append(".video-container object,")
                .append(".video-container embed {")
                .append("position: absolute;top: 0;left: 0;width: 100%;height: ")
                .append(videoHeight)
                .append(";}");
        return sb.toString();
    }

    /**
     * Appends a new style element on every call instead of replacing the old one; as the last
     * rules of equal specificity they win. The CSS is spliced into a single-quoted JavaScript
     * string, so getCSS must not produce single quotes.
     */
    private void injectCSS() {
        videoEnabledWebView.loadUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '" + getCSS() + "';" +
                "parent.appendChild(style)" +
                "})()");
    }

    /**
     * Measures the container once and caches it; when the container is not laid out yet (width 0)
     * the offer_detail_image_height dimension is used as the width, so the image comes out
     * square-scaled to that size.
     */
    private float getItemWidth() {
        if (deviceWidth <= 0) { //If Device width not measured measure the size.
            deviceWidth = imageContainerFrameLayout.getWidth();
            if (deviceWidth == 0) {
                deviceWidth = (int) getResources().getDimension(R.dimen.offer_detail_image_height);
            }
        }
        return deviceWidth;
    }

    /**
     * A toast is shown for every failure. For "invalid_token" or "unauthorized" the user is sent
     * to sign-in unless the application reports the server session already cleared; other errors
     * show a generic alert whose RETRY reloads the detail when no other request is pending.
     */
    @Override
    public void onDistributedOfferServiceError(IncentivioException exception) {
        stopProgressDialog();

        Log.v(TAG, "Exception Occurred:: " + exception.getErrorMessage());
        Toast.makeText(getApplicationContext(), "Offer detail loading failed.", Toast.LENGTH_LONG).show();
        if ("invalid_token".equalsIgnoreCase(exception.getErrorDescription())
                || "unauthorized".equalsIgnoreCase(exception.getErrorDescription())) {
            if(!IncentivioAplication.getIncentivioAplicationInstance().isServerAuthSessionCleared()){
                goToSignInActivity();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Sign-in is requested by local broadcast rather than started here, so the screen receiving
     * "open_sign_in" decides how to show it; this screen closes.
     */
    private void goToSignInActivity() {
        Intent loginIntent = new Intent();
        loginIntent.setAction("open_sign_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(loginIntent);
        finish();
    }

    /**
     * Acts on the recorded mode. DELETED and SAVED do something only for status code 200: toast,
     * drop the cached check-in entry, broadcast a refresh and close. READ only broadcasts the
     * refresh and keeps the screen open.
     */
    @Override
    public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        stopProgressDialog();

        if (offerUpdateRequestMode.equalsIgnoreCase("DELETED")) {
            if (200 == offerStatusUpdateResponse.getStatusCode()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_LONG).show();
                // The delete path removes the cached entry only when the position is inside the
                // list; for example, with three cached offers position 3 is skipped.
                if(is_from_check_in_result && appContext.getOfferList().size()>offerPosition) {
                    List<DistributedOfferResponse> list = appContext.getOfferList();
                    list.remove(offerPosition);
                    appContext.setOfferList(list);
                }

                broadcastToRefreshMessageFragment();
                finish();
            }
        } else if (offerUpdateRequestMode.equalsIgnoreCase("SAVED")) {
            if (200 == offerStatusUpdateResponse.getStatusCode()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_saved_successfully_message), Toast.LENGTH_LONG).show();
                if(is_from_check_in_result) {
                    List<DistributedOfferResponse> list = appContext.getOfferList();
                    // The save path removes at offerPosition whenever the list is non-null and
                    // non-empty, then stores the list back.
                    if(list!=null && !list.isEmpty()) {
                        list.remove(offerPosition);
                    }
                    appContext.setOfferList(list);
                }
                broadcastToRefreshMessageFragment();
                // From checkout, the promo-code action is broadcast as well so the check-in result
                // screen reacts to the saved offer.
                if (isComingFromCheckoutPage) {
                    broadcastPromoCodeActions();
                }

                finish();
            }
        } else if (offerUpdateRequestMode.equalsIgnoreCase("READ")) {
            Log.v(TAG, "Offer status changed to read.");
            broadcastToRefreshMessageFragment();
        }
    }

    /**
     * Save and delete failures toast, a read failure is only logged, and every failure then shows
     * a generic alert whose RETRY repeats the recorded status change.
     */
    @Override
    public void onDistributedOfferUpdateStatusError(IncentivioException exception) {
        stopProgressDialog();

        if (offerUpdateRequestMode.equalsIgnoreCase("SAVED")) {
            Log.d(TAG, "Error result received for save offer");
            Toast.makeText(getApplicationContext(), "Error occurred while try to save the offer.", Toast.LENGTH_LONG).show();
        } else if (offerUpdateRequestMode.equalsIgnoreCase("DELETED")) {
            Log.d(TAG, "Error result received for delete offer");
            Toast.makeText(getApplicationContext(), "Error occurred while try to delete the offer.", Toast.LENGTH_LONG).show();
        } else if (offerUpdateRequestMode.equalsIgnoreCase("READ")) {
            Log.d(TAG, "Error result received for change status for read offer");
        }
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Clears the pending flag and replaces the application's cached message and offer lists with
     * the response. If either list is non-empty CheckInResultActivity opens with cameFrom "offer",
     * this offer's id as postId and a fixed socialMediaName of "Facebook"; a refresh broadcast
     * follows in every case.
     */
    @Override
    public void onActivityBasedContentServiceSuccess(
            ActivityBasedContentResponse activityBasedContentResponse) {
        stopProgressDialog();
        isRequestingActivityBasedContent = false;

        appContext.setMessageList(activityBasedContentResponse.getMessageList().getMessages());
        appContext.setOfferList(activityBasedContentResponse.getOfferList().getOffers());
        if (!appContext.getMessageList().isEmpty() || !appContext.getOfferList().isEmpty()) {
            Intent checkinResultIntent = new Intent(this, CheckInResultActivity.class);
            checkinResultIntent.putExtra("cameFrom", "offer");
            checkinResultIntent.putExtra("postId", distributedOfferId);
            checkinResultIntent.putExtra("socialMediaName", "Facebook");
            startActivity(checkinResultIntent);
        }

        broadcastToRefreshMessageFragment();
    }




    /**
     * Switches to video mode: hides both image views and shows the web view with a chrome client
     * that moves video into the custom view container for fullscreen. The base URL is the Vimeo
     * site when the content mentions it and YouTube otherwise, giving the loaded HTML that site's
     * origin.
     */
    private void setUpWebViewForVideo(String content) {
        isVideoWebViewEnabled = true;
        gifImageView.setVisibility(View.GONE);
        offerImageView.setVisibility(View.GONE);

        videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
        videoEnabledWebView.setVisibility(View.VISIBLE);


        webChromeClient = new VideoEnabledWebChromeClient(imageContainerFrameLayout, customViewContainer);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Entering fullscreen sets the fullscreen and keep-screen-on window flags with
                    // a low-profile system UI; leaving clears both flags with AND-NOT and shows
                    // the image container again.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    if (imageContainerFrameLayout != null) {
                        imageContainerFrameLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        videoEnabledWebView.setWebChromeClient(webChromeClient);
        videoEnabledWebView.setWebViewClient(new InsideWebViewClient());
        // JavaScript is needed for the iframe script in the page and for injectCSS, which runs
        // through a javascript: URL.
        videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
        videoEnabledWebView.getSettings().setAppCacheEnabled(true);
        String url = "http://youtube.com/";
        if (content.contains("vimeo.com")) {
            url = "http://vimeo.com/";
        }
        videoEnabledWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
    }

    /**
     * Hides the loading spinner once the page has finished. Every navigation is loaded in this
     * same web view; returning true tells the web view the load was handled here, so no other app
     * is asked to open the link.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingLayout.setVisibility(View.GONE);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Auth failures go straight to sign-in without the session-cleared check used for detail
     * errors; other failures show a generic alert whose RETRY repeats the content request because
     * its pending flag is still set.
     */
    @Override
    public void onActivityBasedContentServiceError(IncentivioException exception) {
        stopProgressDialog();
        Toast.makeText(getApplicationContext(), "Check in result loading failed", Toast.LENGTH_LONG).show();
        Log.d(TAG, "Check in result loading failed");
        if ("invalid_token".equalsIgnoreCase(exception.getErrorDescription())
                || "unauthorized".equalsIgnoreCase(exception.getErrorDescription())) {
            goToSignInActivity();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Clears the pending redeem, removes the cached check-in entry at offerPosition when opened
     * from check-in results, confirms with a toast, broadcasts a refresh and moves on to
     * UseOfferActivity.
     */
    @Override
    public void onDistributedOfferRedeemServiceSuccess(
            OfferStatusUpdateResponse offerStatusUpdateResponse) {
        stopProgressDialog();

        isRequestedToRedeem = false;

        if(is_from_check_in_result) {
            List<DistributedOfferResponse> list = appContext.getOfferList();
            list.remove(offerPosition);
            appContext.setOfferList(list);
        }
        Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_redeemed_successfully_message), Toast.LENGTH_LONG).show();
        broadcastToRefreshMessageFragment();
        openUseOfferActivity();
    }

    /**
     * Re-enables the use button, then sends auth failures to sign-in and maps the error message to
     * an alert text: REDEMPTION_RULES_DONT_MATCH and INSUFFICIENT_POINTS get specific texts,
     * anything else a generic one. All are CUSTOM_ERROR alerts, so none offer a retry.
     */
    @Override
    public void onDistributedOfferRedeemServiceError(IncentivioException exception) {
        stopProgressDialog();
        useButton.setEnabled(true);
        Log.d(TAG, "Error result received for redeem offer. Error Message::" + exception.getErrorMessage()
                + " |Error Description::" + exception.getErrorDescription());
        if ("invalid_token".equalsIgnoreCase(exception.getErrorDescription())
                || "unauthorized".equalsIgnoreCase(exception.getErrorDescription())) {
            goToSignInActivity();
        } else {
            if (exception.getErrorMessage()!= null && exception.getErrorMessage()
                    .equalsIgnoreCase("REDEMPTION_RULES_DONT_MATCH")) {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.redeem_offer_redemption_rules_not_match_message_text));
            } else if(exception.getErrorMessage()!= null && exception.getErrorMessage()
                    .equalsIgnoreCase("INSUFFICIENT_POINTS")){
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.redeem_offer_insufficient_points_to_redeem_message_text));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.redeem_offer_generic_error_message_text));
            }
        }
    }

    /**
     * Tells the messages screen to refresh its list after a status change, redeem or content
     * update.
     */
    private void broadcastToRefreshMessageFragment() {
        Intent messageRefereshIntent = new Intent();
        messageRefereshIntent.setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageRefereshIntent);
    }
    /**
     * Tells the check-in result screen that a promo-code action finished, after an apply, a save
     * from checkout or the promo error dialog.
     */
    private void broadcastPromoCodeActions() {
        Intent promoCodeActionIntent = new Intent();
        promoCodeActionIntent.setAction("com.ce.android.base.app.fragment.CheckInResultFragment.promo_code_actions");
        LocalBroadcastManager.getInstance(this).sendBroadcast(promoCodeActionIntent);
    }

    /**
     * Every activity start, including those made by this class, gets the screen-up transition
     * after super has queued the start.
     */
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

    /**
     * Every finish, whichever path calls it, plays the back transition.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }


    /**
     * Receives connection events for services the application binds by type, mirroring onCreate:
     * the distributed offer service gets both listeners and the detail is requested, the content
     * service gets its listener, and the redeem service gets its listener and redeems at once,
     * completing the flow started in useOffer.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener
            = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceType) {
            // 10: distributed offer service.
            if (serviceType == 10) {
                distributedOfferService = ServiceConnectionsHolder.getInstance()
                        .getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferListener(OfferDetailActivity.this);
                    distributedOfferService
                            .setDistributedOfferUpdateStatusListener(OfferDetailActivity.this);
                    getDistributedOfferDetail();
                }
            }

            // 9: activity based content service.
            if (serviceType == 9) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance()
                        .getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    activityBasedContentService
                            .setActivityBasedContentListener(OfferDetailActivity.this);
                }
            }

            // 15: distributed offer redeem service.
            if (serviceType == 15) {
                distributedOfferRedeemService = ServiceConnectionsHolder.getInstance()
                        .getDistributedOfferRedeemService();
                if (distributedOfferRedeemService != null) {
                    distributedOfferRedeemService.setDistributedOfferRedeemListener(OfferDetailActivity.this);
                    userRedeemOffer(); //Redeem offer.
                }
            }
        }

        // Disconnects are only logged; the service fields keep their old references.
        @Override
        public void onServiceDisconnected(int serviceType) {
            if (serviceType == 10) {
                Log.v(TAG, "Distribute Offer Service Disconnected.");
            }

            if (serviceType == 9) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            }

            if (serviceType == 15) {
                Log.v(TAG, "Distribute Offer redeem Service Disconnected.");
            }
        }
    };

    /**
     * Unwraps the SDK LocalBinder to the service instance through an unchecked cast that expects
     * this binder type. On connect it re-enters getOrderOffers to send the request that triggered
     * the binding; on disconnect the field is nulled so the next call binds again.
     */
    private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {

        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderOffersService = (OrderOffersService) ((LocalBinder<OrderOffersService>) service)
                    .getService();

            if (orderOffersService != null) {
                getOrderOffers();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOffersService = null;
        }
    };


    /**
     * Registers the apply listener, which applyOrderOffer itself never sets, then re-enters
     * applyOrderOffer to send the pending apply.
     */
    private final ServiceConnection orderOffersApplyServiceConnection
            = new ServiceConnection() {

        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderOfferApplyService = (OrderOfferApplyService) ((LocalBinder<OrderOfferApplyService>) service)
                    .getService();

            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(OfferDetailActivity.this);
                applyOrderOffer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOfferApplyService = null;
        }
    };


    /**
     * Registers the remove listener and re-enters removeOrderOffer, which sets the listener again
     * before sending the removal.
     */
    private final ServiceConnection orderOffersRemoveServiceConnection
            = new ServiceConnection() {

        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            orderOfferRemoveService = (OrderOfferRemoveService) ((LocalBinder<OrderOfferRemoveService>) service)
                    .getService();

            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(OfferDetailActivity.this);
                removeOrderOffer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            orderOfferRemoveService = null;
        }
    };

}
