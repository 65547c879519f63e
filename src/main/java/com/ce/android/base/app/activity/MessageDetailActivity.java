/*
 * Shows one distributed message, fetched by the ID in the launching intent, and marks it read when
 * its status is NEW. It also lets the user delete the message or share it to Facebook or Twitter.
 * The distributed message service and the activity based content service come from
 * ServiceConnectionsHolder. When a service is not connected yet, onCreate binds it, and the holder
 * listener attaches this activity as its listener on connection, which starts the fetch.
 * onDistributedMessageServiceSuccess fills the views and chooses an embedded video web view, an
 * animated GIF or a plain image for the media. A successful share asks the activity based content
 * service for content tied to the share event, and any failing request can be replayed from one
 * alert listener guided by isRequestingActivityBasedContent and messageUpdateRequestMode.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.message.DistributedMessageListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Message detail activity class.
 *         <p/>
 *         This class is responsible for displaying checked in message selected by
 *         the used and to display associated media. Responsible for message deletion,
 *         marks checked in message as read and management of social shares.
 */
public class MessageDetailActivity extends AbstractSocialShareBaseActivity implements DistributedMessageListener, DistributedMessageUpdateStatusListener, ActivityBasedContentListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches on the same
     * constant to resume the pending share, so both places must keep using it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 6969;

    private final static String TAG = "MessageDetailActivity";

    /**
     * Application instance.
     */
    private IncentivioAplication appContext;

    /**
     * Persists boolean value for the incoming message intent to determine if its
     * redirect from social share component or from list view.
     */
    private boolean is_from_check_in_result = false;
    /**
     * Index of this message in the application-wide message list, read from the
     * "checkin.result.position" extra in onResume; on a successful delete it picks the entry to
     * drop when the screen was opened from a check-in result.
     */
    private int msgPosition;

    /**
     * Message details layout container - View
     */
    private View loadingLayout;

    private TextView messageTitleTextView;
    private TextView messageContentTextView;
    private TextView messageDurationTextView;
    private ImageView messageImageView;
    private GifImageView gifImageView;
    /**
     * Shown instead of both image views when the long description embeds a video iframe; it is
     * paused and resumed together with the activity.
     */
    private VideoEnabledWebView videoEnabledWebView;
    /**
     * Passed to VideoEnabledWebChromeClient along with imageContainerFrameLayout when a video page
     * is set up; imageContainerFrameLayout is also resized by loadImage to fit the loaded image.
     */
    private FrameLayout customViewContainer;
    private FrameLayout imageContainerFrameLayout;

    /**
     * Message details layout container - Button views
     */
    private ImageButton deleteButton;
    private ImageButton doneButton;
    private ImageButton realShareButton;
    private ImageButton shareViaFb;
    private ImageButton shareViaTwitter;

    /**
     * Distributed message response that persists the loaded message.
     */
    private DistributedMessageResponse distributedMessageResponse;

    /**
     * Web chrome client for web view to determine full screen state.
     */
    private VideoEnabledWebChromeClient webChromeClient;

    /**
     * Persists distributed message ID.
     */
    private String distributedMessageId;

    /**
     * Persists message ID.
     */
    private String messageId;

    /**
     * Image URL of the loaded message.
     */
    private String imageUrl;

    /**
     * Boolean flag for blurred detail view background.
     */
    private boolean isBlurEnabled;

    /**
     * Progress dialog container object. {@link ProgressDialog}
     */
    private ProgressDialog progressDialog = null;

    /**
     * Facebook share dialog and its callback manager.
     */
    ShareDialog shareDialog;
    /**
     * Receives results forwarded from onActivityResult; without that forwarding the share dialog
     * callback registered in onCreate never fires.
     */
    CallbackManager callbackManager;

    /**
     * Persists message update request mode, to be used when service responds.
     * This indicates the type of request posted.
     */
    private String messageUpdateRequestMode;

    /**
     * Boolean flag to determine if activity is running activity based content
     * request.
     */
    private boolean isRequestingActivityBasedContent = false;

    /**
     * Persists requested activity based event name. This string is passed to the
     * activity based content service class and reused on retry.
     */
    private String requestedActivityBasedEventName = null;

    /**
     * Menu button layout container.
     */
    private LinearLayout shareRow;

    /**
     * Blur and video enabled button layout container.
     */
    private RelativeLayout blurLayout;
    /**
     * Set once setUpWebViewForVideo runs; on rotation it makes onConfigurationChanged inject new
     * CSS instead of reloading the image.
     */
    private boolean isVideoWebViewEnabled = false;

    /**
     * Boolean flag to determine if image view is currently loading.
     */
    private boolean isLoadingImage = false;

    /**
     * Boolean flag to determine if GIF image view is currently loading.
     */
    private boolean isLoadingGIFImage = false;

    /**
     * Boolean flag to determine if image view is currently completed loading.
     */
    private boolean isImageLoaded = false;

    /**
     * Drawable corresponding to message screen
     */
    private BlurDrawable blurDrawable = null;

    /**
     * Main relative layout for blurring
     */
    private RelativeLayout relativeLayout = null;

    /**
     * Retrieve gif images service instance.
     */
    private RetrieveGIFImageService retrieveGIFImageService = null;

    /**
     * Activity based content service instance.
     */
    private ActivityBasedContentService activityBasedContentService = null;

    /**
     * Distributed message service instance.
     */
    private DistributedMessageService distributedMessageService = null;

    /**
     * Custom alert dialog listener handling dismiss and retry events.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType dialogType) {
            // Dialogs of type CUSTOM_ERROR are ignored entirely; for other types the dialog is
            // force-removed first. On RETRY, a pending activity based content request wins and is
            // resent with the stored event name. Otherwise DELETED resends the delete, and any
            // other mode, including null and READ, refetches the detail. A READ retry therefore
            // re-marks the message only if the refetched status is still NEW.
            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                CommonUtils.forceRemoveCustomDialog(getFragmentManager());
                switch (event) {
                    case DISMISS: {
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Do nothing here.
                        break;
                    }
                    case RETRY: {
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isRequestingActivityBasedContent) {
                            getActivityBasedContent(requestedActivityBasedEventName);
                        } else {
                            if (messageUpdateRequestMode == null) {
                                getDistributedMessageDetail();
                            } else {
                                if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
                                    getDistributedMessageDetail();
                                } else if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                                    messageDelete(distributedMessageId);
                                } else {
                                    getDistributedMessageDetail();
                                }
                            }
                        }
                    }
                    default: {
                        // Do nothing here.
                        break;
                    }
                }
            }
        }
    };

    /**
     * All the services managed by the service connections holder class.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceId) {
            // Service id 8 is the one whose connection yields the distributed message service.
            // Both listeners are attached before getDistributedMessageDetail, so the fetch result
            // and later status updates reach this activity. This is the fetch path when onCreate
            // found the service not yet connected.
            if (serviceId == 8) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageListener(MessageDetailActivity.this);
                    distributedMessageService.setDistributedMessageUpdateStatusListener(MessageDetailActivity.this);
                    getDistributedMessageDetail();
                }
            }

            // Service id 9 yields the activity based content service; only the listener is
            // attached, because that request is sent later, after a successful share.
            if (serviceId == 9) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();

                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(MessageDetailActivity.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int serviceId) {
            // Disconnects are only logged; the stored service references are left as they are.
            if (serviceId == 8) {
                Log.v(TAG, "Distribute Message Service Disconnected.");
            }

            if (serviceId == 9) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            }
        }
    };


    /**
     * Custom social share alert dialog enumeration.
     */
    private CustomSocialShareAlertDialog.SocialShareType socialShareType = CustomSocialShareAlertDialog.SocialShareType.CANCEL;

    /**
     * Social share dialog listener.
     */
    private CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = new CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener() {
        @Override
        public void onSocialShareItemClicked(CustomSocialShareAlertDialog.SocialShareType socialShareType) {
            // The chosen type is stored in the field so onRequestPermissionsResult can resume the
            // same share after the permission prompt. CANCEL does nothing; any other type passes
            // through the storage permission check.
            MessageDetailActivity.this.socialShareType = socialShareType;
            switch (socialShareType) {
                case CANCEL: {
                    Log.v(TAG, "Social share dialog canceled.");
                    break;
                }
                default: {
                    checkForExternalStoragePermissions();
                    break;
                }
            }
        }
    };

    /**
     * Check for android M external storage permissions.
     */
    private void checkForExternalStoragePermissions() {

        /* Check for external storage write permissions for M. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both read and write storage must already be granted for the share to run now;
            // otherwise the system prompt is shown and the share resumes, or is dropped, in
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            // Below Android 6 these permissions are granted at install time, so the share runs
            // directly.
            Log.v(TAG, "Lower than Android 6.");
            processSocialShareItem(socialShareType);
        }
    }


    /**
     * Android 6.x permission request callback.
     *
     * @param requestCode  request code
     * @param permissions  permission allowed
     * @param grantResults grant results allowed
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // Results come back in the order requested, READ then WRITE, so indexes 0 and 1 map to
        // those two. A denial of either shows a toast and the share is dropped.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // An interrupted request delivers empty result arrays.
                if (grantResults.length > 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "External Storage Permissions granted.");
                    processSocialShareItem(socialShareType);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_storage_permissions_not_granted_text), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        // The superclass still receives every request code, including this one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Process social share methods.
     *
     * @param socialShareType type
     */
    private void processSocialShareItem(CustomSocialShareAlertDialog.SocialShareType socialShareType) {
        // FACEBOOK and TWITTER start the matching post; CANCEL and any other type do nothing.
        switch (socialShareType) {
            case CANCEL: {
                Log.v(TAG, "Social share dialog canceled.");
                break;
            }
            case FACEBOOK: {
                postToFb();
                break;
            }
            case TWITTER: {
                postToTwitter();
                break;
            }
            default: {
                break;
            }
        }
    }

    // ------------------------------------------------
    //
    //               ACTIVITY LIFE CYCLE EVENTS
    //
    // ------------------------------------------------

    /**
     * The Message Detail Activity on create method. Called when the activity is
     * first created.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout depends on the brand theme name: CARD selects the card layout, and any other
        // theme the standard one. Both must define every id looked up below, since most of the
        // views are used without null checks.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.message_details_card);
        } else {
            setContentView(R.layout.message_details);
        }

        this.appContext = IncentivioAplication.getIncentivioAplicationInstance();
        setTitle(getString(R.string.message_detail_page_header));

        // Looks up the framework's own "up" view id at runtime. getIdentifier returns 0 when no
        // such id exists, so the icon swap runs only where that view is present.
        int id = Resources.getSystem().getIdentifier("up", "id", "android");

        if (id > 0) {
            ImageView up = (ImageView) findViewById(id);
            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }
        }

        messageTitleTextView = (TextView) findViewById(R.id.message_title);
        if (CommonUtils.isUpperCaseTitlesEnabled()) messageTitleTextView.setAllCaps(true);
        messageContentTextView = (TextView) findViewById(R.id.message_detail);
        messageDurationTextView = (TextView) findViewById(R.id.message_duration);
        messageImageView = (ImageView) findViewById(R.id.message_image);
        if (messageImageView != null) {
            messageImageView.setContentDescription(getString(R.string.accessibility_detail_item_page_view));
        }
        gifImageView = (GifImageView) findViewById(R.id.message_image_gif);
        videoEnabledWebView = (VideoEnabledWebView) findViewById(R.id.message_web_view_video);
        // 0x00000000 is fully transparent ARGB, so whatever is behind the web view, including the
        // blurred background, shows through the video page.
        videoEnabledWebView.setBackgroundColor(0x00000000);

        customViewContainer = (FrameLayout) findViewById(R.id.message_custom_view_container);
        imageContainerFrameLayout = (FrameLayout) findViewById(R.id.message_detail_image_container_frame_layout);

        deleteButton = (ImageButton) findViewById(R.id.message_detail_delete_button);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setContentDescription(getString(R.string.accessability_delete));

        doneButton = (ImageButton) findViewById(R.id.message_detail_done_button);
        doneButton.setVisibility(View.VISIBLE);
        // Done closes the screen through finish directly, bypassing the onBackPressed routing to
        // the home screen.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDetailActivity.this.finish();
            }
        });
        doneButton.setContentDescription(getString(R.string.accessibility_close));

        blurLayout = (RelativeLayout) findViewById(R.id.blur_layout);
        // Touching the overlay hides it and the per-network share buttons. Returning true consumes
        // the touch so it does not reach the views underneath.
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
        realShareButton = (ImageButton) findViewById(R.id.message_detail_share_button);
        // Keeps the share row drawn above its siblings in the parent layout.
        shareRow.bringToFront();

        // The manager is created and registered before any share dialog can be shown. onSuccess
        // reports a Facebook success, which starts the activity based content request for the
        // share event; cancel and error are ignored.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.SUCCESS);
                Toast.makeText(MessageDetailActivity.this, getString(R.string.toast_publish_to_facebook_success_message), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        shareViaFb = (ImageButton) findViewById(R.id.message_detail_shareViaFb);
        shareViaFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message's share URL replaces the brand URL when it is non-empty. This button
                // shares only the link in web mode, with no quote, unlike postToFb.
                String linkUrl = getTheBrandURL();
                if (distributedMessageResponse != null && distributedMessageResponse.getShareURL() != null && !distributedMessageResponse.getShareURL().equalsIgnoreCase("")) {
                    linkUrl = distributedMessageResponse.getShareURL();
                }

                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(linkUrl))
                            .build();
                    shareDialog.show(linkContent, ShareDialog.Mode.WEB);
                }

            }
        });
        shareViaFb.setContentDescription(getString(R.string.accessability_share_fb));

        /** Initiate twitter share on click events. */
        shareViaTwitter = (ImageButton) findViewById(R.id.message_detail_shareViaTwitter);
        shareViaTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Twitter share starts here directly, without the storage permission check
                // used by the share dialog path, and then the overlay and share buttons are
                // hidden.
                postToTwitter();
                resetMenuButtons();
                blurLayout.setVisibility(View.GONE);
            }
        });

        shareViaTwitter.setContentDescription(getString(R.string.accessability_share_twitter));

        realShareButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The custom share dialog reports the chosen network through
                        // customSocialShareAlertDialogListener, which runs the permission check
                        // and then processSocialShareItem.
                        displaySocialShareDialog(customSocialShareAlertDialogListener);

                    }
                });

        realShareButton.setContentDescription(getString(R.string.accessability_share_menu));
        loadingLayout = findViewById(R.id.loading_layout);

        CommonUtils.setTextViewStyle(getApplicationContext(), messageTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        messageTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        CommonUtils.setTextViewStyle(getApplicationContext(), messageContentTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), messageDurationTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
        }

        CommonUtils.centerActionBarTitle(this);

        // On API levels above 18 the home icon and logo are hidden, leaving only the up indicator
        // and the centered title.
        if (Build.VERSION.SDK_INT > 18) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));

        // The holder listener is registered before the connection checks, so a bind started below
        // reports back to this activity.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        // If the message service is already connected, the fetch starts now; otherwise
        // bindService(8) leads to it from onServiceConnected. Either way the detail is requested
        // during creation.
        if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
            distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
            if (distributedMessageService != null) {
                distributedMessageService.setDistributedMessageListener(MessageDetailActivity.this);
                distributedMessageService.setDistributedMessageUpdateStatusListener(MessageDetailActivity.this);
                getDistributedMessageDetail();
            }
        } else {
            appContext.bindService(8);
        }

        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(MessageDetailActivity.this);
            }
        } else {
            appContext.bindService(9);
        }

        // The GIF service is taken as it is, without binding. When it is null,
        // onDistributedMessageServiceSuccess loads no image at all, because the static image is
        // loaded only from that service's type callback.
        retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();

        // With blur enabled, the message block, both button rows and the share controls start
        // hidden. After 500 ms a BlurDrawable of radius 75 over the main layout becomes the inner
        // layout's background, and 300 ms after that the content is shown, so it appears only over
        // the finished blur.
        if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
            final RelativeLayout mainRelativeView = (RelativeLayout) findViewById(R.id.message_detail_main_relative_layout);
            relativeLayout = (RelativeLayout) findViewById(R.id.message_detail_relative_layout);

            final LinearLayout messageBlock = (LinearLayout) findViewById(R.id.message_block);
            messageBlock.setVisibility(View.GONE);
            final LinearLayout messageButtonRowOne = (LinearLayout) findViewById(R.id.message_button_row_one);
            messageButtonRowOne.setVisibility(View.GONE);
            final LinearLayout messageButtonRowTwo = (LinearLayout) findViewById(R.id.message_button_row_two);
            messageButtonRowTwo.setVisibility(View.GONE);

            realShareButton.setVisibility(View.INVISIBLE);
            shareRow.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The null check keeps a single drawable across runs; onDestroy recycles its
                    // bitmaps.
                    if (blurDrawable == null) {
                        blurDrawable = new BlurDrawable(mainRelativeView, 75);
                    }
                    // setBackgroundDrawable is the pre-Jelly Bean call; setBackground replaces it
                    // from API 16.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        relativeLayout.setBackgroundDrawable(blurDrawable);
                    } else {
                        relativeLayout.setBackground(blurDrawable);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageBlock.setVisibility(View.VISIBLE);
                            // Row one is shown here only for a loaded message whose type is
                            // present and not PRIVATE; row two and the share row are shown in
                            // every case. If the detail arrives after this runs,
                            // onDistributedMessageServiceSuccess sets row one itself.
                            if (distributedMessageResponse != null && distributedMessageResponse.getMessageType() != null && !distributedMessageResponse.getMessageType().equalsIgnoreCase("PRIVATE")) {
                                messageButtonRowOne.setVisibility(View.VISIBLE);
                                messageButtonRowTwo.setVisibility(View.VISIBLE);
                            }
                            messageButtonRowTwo.setVisibility(View.VISIBLE);
                            shareRow.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                }
            }, 500);
        }
    }

    /**
     * Hides only the per-network share buttons; the callers handle the overlay and shareRow.
     */
    public void resetMenuButtons() {
        shareViaFb.setVisibility(View.INVISIBLE);
        shareViaTwitter.setVisibility(View.INVISIBLE);
    }

    /**
     * Each part comes from the response's share field when that field is non-empty, and otherwise
     * from the on-screen title and text, or from the brand URL for the link. The quote is title,
     * newline, description and a space, then the optional share sentence and a space, then a
     * newline. For example, title "Sale", description "Half off" and sentence "Join us" give
     * "Sale\nHalf off Join us \n".
     */
    private void postToFb() {
        String url = getTheBrandURL();

        if (distributedMessageResponse != null && distributedMessageResponse.getShareURL() != null && !distributedMessageResponse.getShareURL().equalsIgnoreCase("")) {
            url = distributedMessageResponse.getShareURL();
        }

        String title = this.messageTitleTextView.getText().toString() + '\n';

        if (distributedMessageResponse != null && distributedMessageResponse.getShareTitle() != null && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")) {
            title = this.distributedMessageResponse.getShareTitle() + "\n";
        }

        String quote = title;

        String description = this.messageContentTextView.getText().toString() + " ";

        if (distributedMessageResponse != null && distributedMessageResponse.getShareShortDesc() != null && !distributedMessageResponse.getShareShortDesc().equalsIgnoreCase("")) {
            description = this.distributedMessageResponse.getShareShortDesc() + " ";
        }

        quote = quote + description;

        if (distributedMessageResponse != null && distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")) {
            quote = quote + this.distributedMessageResponse.getShareSentence() + " ";
        }

        quote = quote + "\n";

        String shortDescription = this.messageContentTextView.getText().toString();
        if (distributedMessageResponse != null && distributedMessageResponse.getShareShortDesc() != null && !distributedMessageResponse.getShareShortDesc().equalsIgnoreCase("")) {
            shortDescription = this.distributedMessageResponse.getShareShortDesc();
        }

        // When the dialog cannot show link content, nothing is shared and no feedback is given.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(quote)
                    .build();
            shareDialog.show(linkContent, ShareDialog.Mode.WEB);
        }
    }

    /**
     * The text takes the share title if it is non-empty, else the message title, and appends a
     * space and the share sentence when that is non-empty. Share title "Sale" with sentence
     * "Today" gives "Sale Today"; an empty share title gives the message title plus " Today". With
     * no response loaded, no branch matches and the text stays empty.
     */
    private void postToTwitter() {
        String shareMessage = "";
        if (distributedMessageResponse != null && distributedMessageResponse.getShareTitle() != null && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("") && distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")) {
            shareMessage = distributedMessageResponse.getShareTitle() + " " + distributedMessageResponse.getShareSentence();
        } else if (distributedMessageResponse != null && distributedMessageResponse.getShareTitle() != null && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("") && (distributedMessageResponse.getShareSentence() == null || distributedMessageResponse.getShareSentence().equalsIgnoreCase(""))) {
            shareMessage = distributedMessageResponse.getShareTitle();
        } else if (distributedMessageResponse != null && (distributedMessageResponse.getShareTitle() == null || distributedMessageResponse.getShareTitle().equalsIgnoreCase("")) && distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")) {
            shareMessage = distributedMessageResponse.getTitle() + " " + distributedMessageResponse.getShareSentence();
        } else if (distributedMessageResponse != null && (distributedMessageResponse.getShareTitle() == null || distributedMessageResponse.getShareTitle().equalsIgnoreCase("")) && (distributedMessageResponse.getShareSentence() == null || distributedMessageResponse.getShareSentence().equalsIgnoreCase(""))) {
            shareMessage = distributedMessageResponse.getTitle();
        }

        // A newline is appended after the text in every case, so an unloaded message yields just
        // "\n".
        final String shareTitle = shareMessage + '\n';

        final String contentURL = (distributedMessageResponse != null && distributedMessageResponse.getShareURL() != null && !distributedMessageResponse.getShareURL().equalsIgnoreCase(""))
                ? distributedMessageResponse.getShareURL() : getTheBrandURL();

        // First tries a local URI for the bitmap already shown in the image view. When that gives
        // null, the image is downloaded again from imageUrl behind a progress dialog, and
        // publishing happens in the load callback. A failed download only closes the dialog, and
        // nothing is posted.
        Uri uri = CommonUtils.getLocalBitmapUri(this.messageImageView);

        if (uri != null) {
            try {
                // A MalformedURLException from publishToTwitter is logged and shown in a toast;
                // the share is not retried.
                publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                        appContext.getBrand().getTwitterConsumerSecret(),
                        shareTitle, uri, contentURL);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: " + e.getMessage());
                Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            showProgressDialog();
            ImageLoader.getInstance().loadImage(this.imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    stopProgressDialog();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    Uri uri = CommonUtils.getLocalBitmapUri(loadedImage);
                    stopProgressDialog();
                    try {
                        publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),
                                appContext.getBrand().getTwitterConsumerSecret(),
                                shareTitle, uri, contentURL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Log.v(TAG, "Exception Occurred: " + e.getMessage());
                        Toast.makeText(MessageDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Uses the brand URL when both the brand and its URL are set, and otherwise a fixed fallback
     * address, so the share paths always get a non-null link.
     */
    private String getTheBrandURL() {
        return (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl() != null) ? IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl() : "http://www.loyalty-brand.example";
    }

    /**
     * Creates and shows a non-cancelable dialog only when none exists. A call while one is open
     * does nothing, so overlapping requests share one dialog, and the first stopProgressDialog
     * closes it.
     */
    private void showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

        }
    }

    /**
     * Dismissing also clears the reference so the next show builds a new dialog. While the
     * activity is finishing nothing is dismissed and the reference stays; exceptions from dismiss
     * are logged and swallowed.
     */
    private void stopProgressDialog() {
        try {
            if (!isFinishing()) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred::" + e.getMessage());
        }
    }

    /**
     * This method is responsible for requesting activity based content.
     *
     * @param eventName requires the name of event to request info for.
     */
    private void getActivityBasedContent(String eventName) {
        // Both values are stored before the connectivity check, so a retry from the no-internet
        // dialog resends the same event.
        isRequestingActivityBasedContent = true;
        requestedActivityBasedEventName = eventName;

        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
            // Falls back to the application's default location when no last known fix exists; the
            // request carries latitude and longitude as strings.
            Location location = LocationUtil.getInstance().getLastKnownLocation();

            if (location == null) {
                location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
            }

            // The request maps the event name to a list holding this message's id with a "MSG:"
            // prefix: event "socialmedia:fb" and message id 42 give {"socialmedia:fb":
            // ["MSG:42"]}. messageId is set only after a successful detail load.
            List<String> messageIdList = new ArrayList<String>();
            messageIdList.add("MSG:" + messageId);

            HashMap<String, ArrayList<String>> eventMessageList = new HashMap<String, ArrayList<String>>();
            // The cast holds because messageIdList is created as an ArrayList.
            eventMessageList.put(eventName, (ArrayList<String>) messageIdList);

            try {
                // When the service is not connected yet, nothing is sent and no dialog appears,
                // while the pending flag stays set.
                if (activityBasedContentService != null) {
                    ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), CommonUtils.getCurrentDateTime(), eventMessageList);
                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager so the share callback registered
        // in onCreate can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSocialMediaResponse(SocialMediaType mediaType, SocialMediaResponseState responseState) {
        Log.v(TAG, "[onSocialMediaResponse] Received Social Media response:Type::" + mediaType + " ::State::" + responseState);
        // Only successful shares trigger a content request, tagged "socialmedia:fb" or
        // "socialmedia:tw"; other states are logged and dropped.
        switch (mediaType) {
            case FB: {
                if (responseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:fb");
                }
                break;
            }
            case TWITTER: {
                if (responseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:tw");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Stop location updates.
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
        // The web view is paused together with the activity and resumed in onResume; location
        // updates restart there only when a user session exists.
        videoEnabledWebView.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases both service bindings, whether onCreate bound them or reused existing
        // connections.
        appContext.unbindService(8);
        appContext.unbindService(9);

        if (blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }
        // The background is detached with setBackgroundResource(0) before its bitmaps are
        // recycled, so the view no longer draws them. Clearing the callback drops the drawable's
        // reference back to the view.
        if (relativeLayout != null) {
            BlurDrawable backgroound = (BlurDrawable) relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if (backgroound != null) {
                backgroound.setCallback(null);
                backgroound.recycleBitmaps();
            }
        }
        // The same detach-then-release order applies to the image view, but its bitmap is recycled
        // only after a load has completed.
        if (messageImageView != null) {
            BitmapDrawable b = (BitmapDrawable) messageImageView.getDrawable();
            messageImageView.setImageResource(0);
            if (b != null) {
                b.setCallback(null);
                if (isImageLoaded) {
                    b.getBitmap().recycle();
                }
            }
        }

        Log.v(TAG, "Destroying Message Detail Activity.");
        super.onDestroy();
    }

    /**
     * Get distributed message detail from the distribute messages service class.
     * Message is read from the incoming intent.
     */
    private void getDistributedMessageDetail() {
        Bundle bundle = getIntent().getExtras();

        // Runs only when the intent carries "distributed_message_id"; the id goes into the field
        // used later for mark-as-read and delete. Offline shows the no-internet dialog, whose
        // retry comes back here; a null service skips silently.
        if (bundle != null && bundle.containsKey("distributed_message_id")) {
            if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
                if (distributedMessageService != null) {
                    distributedMessageId = bundle.getString("distributed_message_id");
                    DistributedMessageRequest messageRequest = new DistributedMessageRequest(distributedMessageId, IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

                    try {
                        // The dialog is shown only after the request call returns; the result then
                        // arrives in onDistributedMessageServiceSuccess or
                        // onDistributedMessageServiceError.
                        distributedMessageService.getDistributedMessage(messageRequest);
                        showProgressDialog();
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }

        }
    }

    /**
     * On resume event callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Resume the video web view.
        videoEnabledWebView.onResume();

        Log.d(TAG, "OnResume Message Detail Activity.");
        // When activity resumes check if the user is logged in
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getAuthenticationSession() == null) {
            // With no session, the DEFAULT login flow opens SignInActivity and HOME_SCREEN_FIRST
            // broadcasts "open_sign_in" for a receiver elsewhere. Any other flow does neither, and
            // the screen finishes in every case.
            Log.d(TAG, "[OnResume] No user session.");
            // Take the user to the login activity
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                // Take the user to the login activity
                Intent loginActivity = new Intent(this, SignInActivity.class);
                // overridePendingTransition runs before the launch here, and the overridden
                // startActivity then applies its own up transition afterwards.
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
                startActivity(loginActivity);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                // Handle login from here
                Intent intent = new Intent().setAction("open_sign_in");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            // Finish current activity
            finish();
        } else {
            // Get the intent
            Bundle bundle = getIntent().getExtras();

            // Check the intent object
            if (bundle != null) {
                // Both extras are reread on every resume. They decide back navigation and which
                // entry of the shared list a delete removes.
                is_from_check_in_result = bundle.getBoolean(
                        "from_checkin_result", false);
                msgPosition = bundle.getInt("checkin.result.position");
                // For a push notification the message is fetched by the "MessageID" extra, and
                // only when the service is already connected. Unlike getDistributedMessageDetail,
                // this path neither checks connectivity nor sets distributedMessageId.
                if (bundle.containsKey("is_push_notification_data") && bundle.getBoolean("is_push_notification_data")) {
                    DistributedMessageRequest messageRequest = new DistributedMessageRequest(bundle.getString("MessageID"), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    try {
                        if (distributedMessageService != null) {
                            distributedMessageService.getDistributedMessage(messageRequest);
                            showProgressDialog();
                        }
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                        e.printStackTrace();
                    }
                }
            }

            // Set on delete click listener for click callbacks.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by distributedMessageId, which holds the intent's id once
                    // getDistributedMessageDetail has run; the listener is reattached on every
                    // resume.
                    messageDelete(distributedMessageId);
                }
            });

            // Start Location update gathering once again in resume mode.
            LocationUtil.getInstance().startLocationUpdates();
        }
    }

    /**
     * Used for the video player in portrait and landscape mode.
     *
     * @param newConfig Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");
        // With a video page, CSS for the new orientation is injected into it. Otherwise, if an
        // image load has started, loadImage runs again after 150 ms so the height is recomputed
        // from the new container width.
        if (isVideoWebViewEnabled) {
            injectCSS();
        } else if (isLoadingImage) {
            // Zero forces getItemWidth to measure imageContainerFrameLayout again rather than
            // reuse the old orientation's width.
            deviceWidth = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadImage();
                }
            }, 150);
        }
        CommonUtils.centerActionBarTitle(this);
    }

    /**
     * Action bar item click callback.
     *
     * @param item menu item clicked.
     * @return boolean indicating handling action bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar home button goes through the same routing as the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles back press events to handle web view based video.
     */
    @Override
    public void onBackPressed() {
        // With the bottom tab menu enabled, back just finishes. Otherwise webChromeClient is null
        // unless a video page was set up, so for other messages back finishes when the screen came
        // from a check-in result and otherwise returns to MainActivity.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            finish();
        } else {
            // When the VideoEnabledWebChromeClient handles the back press, step back in the web view or reload it
            if (webChromeClient != null && webChromeClient.onBackPressed()) {
                if (videoEnabledWebView.canGoBack()) {
                    videoEnabledWebView.goBack();
                } else {
                    videoEnabledWebView.reload();
                }
            } else {
                // Otherwise leave the screen
                if (is_from_check_in_result) finish();
                else backToHome();
            }
        }
    }

    /**
     * Navigates to main activity.
     */
    private void backToHome() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes the
        // activities above it, instead of stacking a new one; this screen then finishes.
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Method responsible for marking a distributed message as read.
     *
     * @param messageId string.
     */
    private void messageMarkAsRead(String messageId) {
        // Mode READ is set only after the request call returns without an exception, so a failed
        // call leaves the previous mode for a retry. The "messages_offers_update" broadcast with
        // the id is sent whether or not the request went out, offline included.
        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
            DistributedMessageStatusUpdateRequest updateRequest = new DistributedMessageStatusUpdateRequest(messageId, "READ");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(updateRequest);
                    messageUpdateRequestMode = "READ";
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

        // Broadcast broadcast intent message for message status updates
        Intent intentUpdate = new Intent().setAction("messages_offers_update");
        // Set message ID with the data object to be accessed in broadcast receiver.
        intentUpdate.putExtra("extra_key_for_message_id", messageId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentUpdate);
    }

    /**
     * Method responsible for deleting a distributed message.
     *
     * @param messageId string.
     */

    private void messageDelete(String messageId) {
        // On success, onDistributedMessageUpdateStatusSuccess closes the screen; a null service
        // sends nothing and leaves the mode unchanged.
        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {
            DistributedMessageStatusUpdateRequest messageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(messageId, "DELETED");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(messageStatusUpdateRequest);
                    messageUpdateRequestMode = "DELETED";
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            // Offline, the mode is still set to DELETED, so the no-internet dialog's retry resends
            // the delete rather than refetching.
            messageUpdateRequestMode = "DELETED";
        }
    }

    // ------------------------------------------------
    //
    //    DISTRIBUTED MESSAGE SERVICE SUCCESS METHODS
    //
    // ------------------------------------------------

    /**
     * Distributed message service callback.
     *
     * @param distributedMessageResponse Response object that contains result set.
     */
    @Override
    public void onDistributedMessageServiceSuccess(DistributedMessageResponse distributedMessageResponse) {

        stopProgressDialog();

        // A null response shows a toast and closes the screen; otherwise the response is kept for
        // the share paths and the views are filled.
        if (distributedMessageResponse != null) {
            this.distributedMessageResponse = distributedMessageResponse;
            messageTitleTextView.setText(distributedMessageResponse.getTitle());
            messageContentTextView.setText(distributedMessageResponse.getShortDescription());
            // Kept for the Twitter share, which downloads the image again when no local bitmap URI
            // is available.
            imageUrl = CommonUtils.generateImageUri(distributedMessageResponse.getMediumImage());
            isBlurEnabled = IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground();
            Log.d(TAG, "Is blur enabled : " + isBlurEnabled);

            // The video page is chosen when the long description contains an iframe and a Vimeo or
            // YouTube domain, and the whole description is then wrapped into an HTML page.
            // Otherwise the description is shown as text, and the GIF service is asked for the
            // media type.
            if (distributedMessageResponse.getLongDescription().contains("<iframe") && (distributedMessageResponse.getLongDescription().contains("vimeo.com") || distributedMessageResponse.getLongDescription().contains("youtube.com"))) {
                setUpWebViewForVideo(getWebViewContent(distributedMessageResponse.getLongDescription()));
            } else {
                messageDurationTextView.setText(distributedMessageResponse.getLongDescription());
                try {
                    // Captured as final so the callbacks can compare the key that comes back
                    // against the one requested.
                    final String imageKey = distributedMessageResponse.getMediumImage();

                    if (retrieveGIFImageService != null) {
                        Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess] Image Key: " + imageKey);
                        // Request image data for the key.
                        retrieveGIFImageService.getImageData(imageKey, new RetrieveGIFImageListener() {
                            @Override
                            public void onRetrieveGIFImageSuccess(final String retrievedImageKey, final byte[] imageData) {
                                Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess:onRetrieveGIFImageSuccess]ImageID:" + retrievedImageKey);
                                // Show the GIF only if it belongs to the requested image.
                                if (retrievedImageKey.equals(imageKey)) {
                                    Log.v(TAG, "GIF image");
                                    isLoadingGIFImage = true;
                                    // The GIF view takes the raw bytes, replaces the static image
                                    // and the loading view, and starts animating.
                                    gifImageView.setBytes(imageData);
                                    gifImageView.setVisibility(View.VISIBLE);
                                    if (messageImageView.getVisibility() == View.VISIBLE)
                                        messageImageView.setVisibility(View.GONE);
                                    if (loadingLayout.getVisibility() == View.VISIBLE)
                                        loadingLayout.setVisibility(View.GONE);

                                    gifImageView.startAnimation();
                                }
                            }

                            @Override
                            public void onImageTypeReceived(boolean gif) {
                                Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess:onImageTypeReceived]IS GIF : " + gif);
                                // For a GIF, the loading view stays up until the bytes arrive in
                                // onRetrieveGIFImageSuccess; for any other type the image is
                                // loaded through ImageLoader. The error callback only logs and
                                // leaves the loading view as it is.
                                if (gif) {
                                    if (messageImageView.getVisibility() == View.VISIBLE)
                                        messageImageView.setVisibility(View.GONE);
                                    if (loadingLayout.getVisibility() == View.GONE)
                                        loadingLayout.setVisibility(View.VISIBLE);
                                } else {
                                    loadImage();
                                }
                            }

                            @Override
                            public void onRetrieveGIFImageError(IncentivioException exception) {
                                Log.i(TAG, "onRetrieveGIFImageFile message:" + exception.getErrorMessage());
                            }
                        });
                    }
                } catch (IncentivioException e) {
                    Log.e(TAG, "Exception Occured[GIF Image Loader]:" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            // Only a NEW message is marked read, and it is marked using distributedMessageId from
            // the intent, not the id in the response.
            if (distributedMessageResponse.getStatus().equalsIgnoreCase("NEW")) {
                messageMarkAsRead(distributedMessageId);
            }

            deleteButton.setEnabled(true);

            // The condition amounts to a type that is present and not PRIVATE; a null type or
            // PRIVATE hides row one and the share button.
            if (distributedMessageResponse.getMessageType() != null && (distributedMessageResponse.getMessageType() == null || !distributedMessageResponse.getMessageType().equalsIgnoreCase("PRIVATE"))) {
                LinearLayout row1 = (LinearLayout) findViewById(R.id.message_button_row_one);
                row1.setVisibility(View.VISIBLE);
                realShareButton.setVisibility(View.VISIBLE);
            } else {
                LinearLayout row1 = (LinearLayout) findViewById(R.id.message_button_row_one);
                row1.setVisibility(View.GONE);
                realShareButton.setVisibility(View.GONE);
            }

            // This id is what getActivityBasedContent sends, with the "MSG:" prefix.
            messageId = distributedMessageResponse.getMessageId();
        } else {
            Toast.makeText(getApplicationContext(), "Message detail loading failed.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Load image for the content for the checkedIn message.
     */
    private void loadImage() {
        // The flag records that a load has started, so onConfigurationChanged reloads with the new
        // width. The method reads distributedMessageResponse, so it must only run after a response
        // has been stored.
        isLoadingImage = true;
        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(distributedMessageResponse.getMediumImage()), messageImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess:ImageLoader]Image Loaded:" + imageUri);
                isImageLoaded = true;
                loadingLayout.setVisibility(View.GONE);
                messageImageView.setVisibility(View.VISIBLE);
                // The height keeps the image's aspect ratio at the container width: an 800x400
                // image in a 1080-pixel-wide container gives 400/800*1080 = 540. If truncation
                // gives 0 or less, as 2000x1 at 1080 wide gives 0.54, the detail image height
                // dimension is used.
                int targetWidth = loadedImage.getWidth();
                int targetHeight = (int) ((float) loadedImage.getHeight() / targetWidth * getItemWidth());
                if (targetHeight <= 0) {
                    targetHeight = (int) getResources().getDimension(R.dimen.offer_detail_image_height);
                }
                if (messageImageView != null) {
                    try {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetHeight);
                        imageContainerFrameLayout.setLayoutParams(params);
                        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetHeight);
                        messageImageView.setLayoutParams(imageParams);
                    } catch (Exception e) {
                        Log.v(TAG, "Exception Occurred:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                loadingLayout.setVisibility(View.GONE);
                messageImageView.setVisibility(View.VISIBLE);
                // On failure a default store image is shown, and both the container and the image
                // wrap their content.
                messageImageView.setImageResource(R.drawable.img_store_default);
                if (messageImageView != null) {
                    try {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imageContainerFrameLayout.setLayoutParams(params);
                        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        messageImageView.setLayoutParams(imageParams);
                    } catch (Exception e) {
                        Log.v(TAG, "Exception Occurred:" + e.getMessage());
                    }
                }

            }
        });
    }

    /**
     * Appends the content with embed url code to setup video web view content
     *
     * @param content string.
     * @return String embedded with web view contents for youtube and vimeo videos
     */
    private String getWebViewContent(String content) {
        // The message HTML goes inside a transparent video-container div styled by getCSS. The
        // script makes the first iframe transparent and, when its src contains youtube or vimeo
        // past position 0, appends "?showinfo=0" and then "&modestbranding=1", so ".../embed/abc"
        // becomes ".../embed/abc?showinfo=0&modestbranding=1". It expects at least one iframe,
        // which the caller checked for.
        return "<html><head><style type=\"text/css\">" + getCSS() + "</style></head>" +
                "<body style=\"background-color:transparent\">" +
                "<div class=\"video-container\" style=\"background-color:transparent\">" +
                content +
                "</div>" +
                "<script>document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');" +
                "var checkurl = document.getElementsByTagName('iframe')[0].src;" +
                "var isyoutube = checkurl.search(\"youtube\");" +
                "var isvimeo = checkurl.search(\"vimeo\");" +
                "if (isyoutube > 0 || isvimeo > 0) {" +
                "var value = document.getElementsByTagName('iframe')[0].src;" +
                "var info = \"?showinfo=0\";" +
                "var embedUrl = value + info;" +
                "document.getElementsByTagName('iframe')[0].src = embedUrl + \"&modestbranding=1\";" +
                "var final = document.getElementsByTagName('iframe')[0].src;}" +
                "</script></body></html>";
    }

    /**
     * Retrievs CSS for videos for web view container
     *
     * @return String for CSS
     */
    private String getCSS() {
        // Orientation comes from the display size, with width below height meaning portrait. A
        // 1080x1920 display gives a 200px padding-top and a 200px iframe; landscape gives 280px
        // padding and an iframe at 100%. The container has zero height and hidden overflow, so the
        // padding alone sets its visible height and the absolutely placed iframe fills it.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int x = outSize.x;
        int y = outSize.y;

        String videoHeight = "280px";
        String height = "200px";

        if (x < y) {
            height = "200px";
            videoHeight = "200px";
        } else {
            height = "280px";
            videoHeight = "100%";
        }

        return "body {" +
                "margin: 0px;" +
                "}" +
                ".video-container {" +
                "position: relative;" +
                "padding-bottom: 0;" +
                "padding-top: " + height + ";" +
                "height: 0;" +
                "overflow: hidden;" +
                "}" +
                ".video-container iframe,.video-container object,.video-container embed {" +
                "position: absolute;" +
                "top: 0;" +
                "left: 0;" +
                "width: 100%;" +
                "height: " + videoHeight + ";" +
                "}";
    }

    /**
     * Injects generated CSS to fix the video resolutions
     */
    private void injectCSS() {
        // Appends a new style element with the current CSS to the loaded page's head through a
        // javascript: URL. Each rotation adds another one; with identical selectors the last in
        // document order wins, so the newest orientation applies. The CSS sits inside single
        // quotes, so it must not contain one.
        videoEnabledWebView.loadUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '" + getCSS() + "';" +
                "parent.appendChild(style)" +
                "})()");
    }

    /**
     * Parent details fragment width for controlling mages to expand edge to edge.
     */
    private int deviceWidth = 0;

    /**
     * Retrieves item width of offer image layout.
     *
     * @return float value
     */
    private float getItemWidth() {
        // The width is measured once and cached in deviceWidth, and zero or less means measure
        // again. Before layout the container reports 0, so the detail image height dimension
        // stands in, and loadImage then scales against that value.
        if (deviceWidth <= 0) {
            deviceWidth = (int) imageContainerFrameLayout.getWidth();
            if (deviceWidth == 0) {
                // Fallback to dummy height.
                deviceWidth = (int) getResources().getDimension(R.dimen.offer_detail_image_height);
            }
        }

        return deviceWidth;
    }


    /**
     * The following method is responsible for initial setup of the web view component required
     * to handle youtube video web content. Uses a separate class to manage web view full
     * screen events.
     *
     * @param content string to manage on web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebViewForVideo(String content) {
        // The flag is set first so rotation switches to CSS injection. Both image views are hidden
        // while the web view takes their place.
        isVideoWebViewEnabled = true;
        gifImageView.setVisibility(View.GONE);
        messageImageView.setVisibility(View.GONE);
        videoEnabledWebView.setBackgroundColor(0x00000000);
        videoEnabledWebView.setVisibility(View.VISIBLE);
        webChromeClient = new VideoEnabledWebChromeClient(imageContainerFrameLayout, customViewContainer);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and dims the
                // system bars. Leaving clears both flags with AND-NOT and restores the visible
                // system UI.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }

                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        videoEnabledWebView.setWebChromeClient(webChromeClient);

        // Links open inside this web view, and the loading view hides once a page finishes.
        videoEnabledWebView.setWebViewClient(new InsideWebViewClient());
        videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
        videoEnabledWebView.getSettings().setAppCacheEnabled(true);

        // The base URL is set to the video host the content mentions, with Vimeo checked first;
        // content mentioning neither keeps the default. Loading with that base gives the page that
        // host as its origin.
        String baseUrl = "http://youtube.com/";

        if (content.contains("vimeo.com")) {
            baseUrl = "http://vimeo.com/";
        } else if (content.contains("youtube.com")) {
            baseUrl = "http://youtube.com/";
        }
        videoEnabledWebView.loadDataWithBaseURL(baseUrl,
                content,
                "text/html",
                "UTF-8", null);
    }

    // ------------------------------------------------
    //
    //      DISTRIBUTED MESSAGE SERVICE ERROR METHOD
    //
    // ------------------------------------------------

    /**
     * Distributed message service class callback to manage exception errors.
     *
     * @param incentivioException exception object {@link com.ce.sdk.exception.IncentivioException}
     */
    @Override
    public void onDistributedMessageServiceError(IncentivioException incentivioException) {
        stopProgressDialog();
        Log.v(TAG, "Exception Occurred:: " + incentivioException.getErrorMessage());

        // Check for authorization errors.
        if ("invalid_token".equalsIgnoreCase(incentivioException.getErrorDescription()) || "unauthorized".equalsIgnoreCase(incentivioException.getErrorDescription())) {
            // Check if server auth session is cleared.
            if (!IncentivioAplication.getIncentivioAplicationInstance().isServerAuthSessionCleared()) {
                // Go to sign in activity.
                goToSignInActivity();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Method for redirecting user to sign in activity.
     */
    private void goToSignInActivity() {

        // Sign-in is left to whichever receiver handles "open_sign_in", and this screen finishes
        // right after.
        Intent intent = new Intent().setAction("open_sign_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Finish current activity
        finish();
    }

    @Override
    public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {

        stopProgressDialog();

        // messageUpdateRequestMode holds the type of the last request sent, which tells a delete
        // result from a read result. A delete counts only with HTTP 200; any other code leaves the
        // screen open with no message.
        if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
            if (messageStatusUpdateResponse != null && HttpURLConnection.HTTP_OK == messageStatusUpdateResponse.getStatusCode()) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_message_deleted_successfully_message), Toast.LENGTH_SHORT).show();
                // When the screen came from a check-in result and msgPosition is in range, that
                // entry is removed from the shared list: size 3 with position 2 removes the last
                // entry, while position 3 is skipped.
                if (is_from_check_in_result && appContext.getMessageList().size() > msgPosition) {
                    List<DistributedMessageResponse> messageList = appContext.getMessageList();
                    messageList.remove(msgPosition);
                    appContext.setMessageList(messageList);
                }
                broadcastToRefreshMessageFragment();
                finish();
            }
        } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
            Log.v(TAG, "Message status changed to read.");
            broadcastToRefreshMessageFragment();
        }
    }

    @Override
    public void onDistributedMessageUpdateStatusError(IncentivioException incentivioException) {

        // Any status update failure, read or delete, shows the generic dialog; its retry resends
        // the delete for DELETED and otherwise refetches the detail.
        stopProgressDialog();
        Log.v(TAG, "Message Update to " + messageUpdateRequestMode + "failed. \nException Occurred:: " + incentivioException.getErrorMessage());

        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Success callback for activity based content service class.
     *
     * @param response response object containing data.
     */
    @Override
    public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse response) {
        stopProgressDialog();
        // Clearing the flag stops later retries from replaying this request. The response replaces
        // the application-wide message and offer lists; CheckInResultActivity opens with this
        // message's id if either list is non-empty, and the list screen is told to refresh in
        // every case.
        isRequestingActivityBasedContent = false;

        appContext.setMessageList(response.getMessageList().getMessages());
        appContext.setOfferList(response.getOfferList().getOffers());

        if (!appContext.getMessageList().isEmpty() || !appContext.getOfferList().isEmpty()) {
            Intent intent = new Intent(this, CheckInResultActivity.class);
            intent.putExtra("cameFrom", "message");
            intent.putExtra("postId", distributedMessageId);
            intent.putExtra("socialMediaName", "Facebook");
            startActivity(intent);
        }

        broadcastToRefreshMessageFragment();
    }

    @Override
    public void onActivityBasedContentServiceError(IncentivioException incentivioException) {
        stopProgressDialog();

        Log.d(TAG, "Check in result loading failed");

        // Unlike the message error path, auth errors go to sign-in without checking the server
        // session. isRequestingActivityBasedContent stays true, so the generic dialog's retry
        // resends the content request.
        if ("invalid_token".equalsIgnoreCase(incentivioException.getErrorDescription()) || "unauthorized".equalsIgnoreCase(incentivioException.getErrorDescription())) {
            goToSignInActivity();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Broadcasts broadcast intent message for message status updates.
     */
    private void broadcastToRefreshMessageFragment() {
        // Fixed action that the messages list screen listens on; it is sent after read and delete
        // results and after content loads.
        Intent intent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Handles transitional animation after the activity transits to
     * next screen.
     *
     * @param intent to start for the next screen
     */
    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen, including those in onResume and backToHome, gets the up
        // transition applied right after the start call.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Handles transitional animation after the activity transits to
     * next screen.
     *
     * @param intent      to start for the next screen.
     * @param requestCode to transit from current screen to detail.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Launches that expect a result get the same up transition.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Handles transitional animation after the activity back transits to
     * parent.
     */
    @Override
    public void finish() {
        // Every close of this screen, from the done button, back handling, deletes or errors, runs
        // the back transition after finishing.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    // ------------------------------------------------
    //
    //      INSIDE WEB VIEW CLIENT FOR VIDEO
    //
    // -----------------------------------------------

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl keeps the navigation inside this web view instead of
            // passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingLayout.setVisibility(View.GONE);
        }
    }

}
