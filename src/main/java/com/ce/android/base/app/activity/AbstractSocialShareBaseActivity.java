/*
 * Lets a subclass share a title, image and link to Twitter or Facebook and learn the outcome
 * through onSocialMediaResponse. Each publish method stores the share content in fields, then
 * checks connectivity. The Twitter path logs in if needed, opens the tweet composer and learns the
 * upload result from a broadcast receiver. The Facebook path logs in if needed, looks up details
 * for the link through the Graph API, shows a composer dialog and posts the confirmed text to the
 * user's feed. onActivityResult sends login results back to each SDK, and the two sharing flags
 * decide which flow a no-internet Retry restarts.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomFacebookComposerDialog;
import com.ce.android.base.app.util.CustomSocialShareAlertDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

abstract public class AbstractSocialShareBaseActivity extends FragmentActivity {

    private static final String TAG = AbstractSocialShareBaseActivity.class.getSimpleName();

    // Facebook variables
    CallbackManager callbackManager = null;

    // Twitter variables
    private static final int RC_SHARE_TWEET = 9099;
    /**
     * Consumer credentials kept from publishToTwitter so loginToTwitter can build the auth config
     * lazily, including when the user taps Retry.
     */
    private String twitterConsumerKey;
    private String twitterConsumerSecret;
    /**
     * Created at most once per activity instance, on the first online Twitter attempt, and then
     * reused for later shares.
     */
    private TwitterAuthConfig twitterAuthConfig = null;
    /**
     * Its request code is checked first in onActivityResult, so the Twitter login result is routed
     * here before any other handling.
     */
    private TwitterAuthClient twitterAuthClient = null;
    private TwitterConfig config;

    /**
     * Share content shared by both flows; whichever publish method ran last supplies the values
     * used by the composer and by the Facebook fallbacks.
     */
    private String socialShareTitleText;
    private String socialShareDescriptionText;
    private Uri socialShareImageUri;
    private String socialShareContentURL;

    /**
     * Tells the no-internet Retry which flow to restart; the Facebook flag is checked first, so it
     * wins when both are set.
     */
    private boolean isSharingViaFB = false;
    private boolean isSharingViaTwitter = false;


    public enum SocialMediaType {
        FB, TWITTER
    }

    public enum SocialMediaResponseState {
        SUCCESS, CANCEL, FAIL
    }

    /******************************************************************************************************************************************
     * Activity Life Cycle Methods
     *******************************************************************************************************************************************/
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Activates Facebook app events with the app_id string resource each time a subclass
        // activity is created.
        super.onCreate(savedInstanceState);
        // Note: Activate application once in an activity only
        AppEventsLogger.activateApp(getApplication(), getString(R.string.app_id));
        Log.v(TAG, "[AbstractSocialShareBaseActivity]onCreate.");
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when no tweet was composed or the receiver already removed itself after a
        // result.
        try {
            unregisterReceiver(twitterShareBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch order matters: the Twitter auth request code is checked first, then the tweet
        // request code, and everything else goes to the Facebook callback manager.
        super.onActivityResult(requestCode, resultCode, data);
        if (twitterAuthClient != null && requestCode == twitterAuthClient.getRequestCode()) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RC_SHARE_TWEET) {
            // Only RESULT_OK reports success to the subclass; cancel and any other code just show
            // a toast.
            Log.v(TAG, "[onActivityResult] Tweet Post result received." + data);
            if (resultCode == Activity.RESULT_OK) {
                onSocialMediaResponse(SocialMediaType.TWITTER, SocialMediaResponseState.SUCCESS);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.toast_publish_canceled_message), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.toast_publish_to_twitter_failed_message), Toast.LENGTH_LONG).show();
            }
        } else {
            // callbackManager is null until the Facebook flow has run publishToShareDialog, so
            // unrelated results are ignored before that.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /******************************************************************************************************************************************
     * Twitter Share Methods
     *******************************************************************************************************************************************/
    public abstract void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState);

    /**
     * Stores the content, checks the link, then starts login; on success the flow continues in
     * postToTwitterViaApp, and the outcome arrives through the broadcast receiver.
     */
    public void publishToTwitter(String twitterConsumerKey, String twitterConsumerSecret, String socialShareTitleText, Uri socialShareImageUri, String socialShareContentURL) throws MalformedURLException {

        this.twitterConsumerKey = twitterConsumerKey;
        this.twitterConsumerSecret = twitterConsumerSecret;
        this.socialShareTitleText = socialShareTitleText;
        this.socialShareImageUri = socialShareImageUri;
        this.socialShareContentURL = socialShareContentURL;
        new URL(socialShareContentURL); // check valid URL

        // Launch Login screen for Twitter
        loginToTwitter();
    }

    /**
     * Called only after a session exists, either from the login success callback or when a valid
     * session is already active.
     */
    public void postToTwitterViaApp() {
        // Register for sharing events
        registerReceiver(twitterShareBroadcastReceiver, new IntentFilter("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS"));
        // One receiver instance listens for the upload-success, upload-failure and compose-cancel
        // actions, and removes itself after the first of them arrives.
        registerReceiver(twitterShareBroadcastReceiver, new IntentFilter("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE"));
        registerReceiver(twitterShareBroadcastReceiver, new IntentFilter("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL"));
        // The tweet text is the title and the link on separate lines, with the stored image
        // attached.
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Launch Twitter composer for posting
        Intent intent = new ComposerActivity.Builder(this)
                .session(activeSession)
                .text(socialShareTitleText + "\n" + socialShareContentURL)
                .image(socialShareImageUri)
                .createIntent();

        // Started with startActivity, so the composer's outcome comes through the broadcasts
        // registered above.
        startActivity(intent);

    }

    /**
     * Sets the Twitter flag and clears the Facebook flag so a Retry from the no-internet dialog
     * restarts this flow.
     */
    private void loginToTwitter() {
        isSharingViaTwitter = true;
        isSharingViaFB = false;

        if (CommonUtils.isConnectionAvailable(this)) {

            if (twitterAuthConfig == null) {
                twitterAuthConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
            }

            // Initialize Twitter
            if (config == null) {
                // Built only once, because config stays non-null afterwards, so Twitter.initialize
                // runs once per activity instance with the first credentials given.
                config = new TwitterConfig.Builder(this)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(twitterAuthConfig)
                        .debug(true)
                        .build();

                Twitter.initialize(config);
            }

            // Twitter login
            TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // A missing session or an expired token triggers interactive authorization; otherwise
            // the active session is reused and the composer opens at once.
            if (activeSession == null || activeSession.getAuthToken().isExpired()) {
                if (twitterAuthClient == null) {
                    twitterAuthClient = new TwitterAuthClient();
                }

                // The authorization result comes back through onActivityResult, which passes it to
                // this client; success goes on to the composer and failure shows a toast.
                twitterAuthClient.authorize(AbstractSocialShareBaseActivity.this, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        Log.v(TAG, "Twitter Login Success:" + result);
                        postToTwitterViaApp();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.v(TAG, "Twitter Login Failure:" + exception);
                        Toast.makeText(AbstractSocialShareBaseActivity.this, getString(R.string.toast_publish_to_twitter_failed_message), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Log.v(TAG, "Twitter Has an active login session for:" + activeSession.getUserName());
                postToTwitterViaApp();
            }
        } else {
            // Display no internet alert
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Broadcast receiver for twitter status
     */
    private BroadcastReceiver twitterShareBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success is the only result reported to the subclass; failure and cancel only show a
            // toast.
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                // success
                onSocialMediaResponse(SocialMediaType.TWITTER, SocialMediaResponseState.SUCCESS);
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_success_message), Toast.LENGTH_LONG).show();

            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                // failure
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_failed_message), Toast.LENGTH_LONG).show();
            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                // the user canceled
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_canceled_message), Toast.LENGTH_LONG).show();
            }
            // Unregistering after each handled broadcast means only one result is delivered per
            // share, and onDestroy then catches the IllegalArgumentException.
            unregisterReceiver(twitterShareBroadcastReceiver);
        }
    };

    /******************************************************************************************************************************************
     * Facebook Share Methods
     *******************************************************************************************************************************************/

    public void publishToFacebook(String socialShareTitleText, String socialShareDescriptionText, Uri socialShareImageUri, String socialShareContentURL) {

        // The description is used only by the Facebook flow, as a fallback and as the text to
        // post.
        this.socialShareTitleText = socialShareTitleText;
        this.socialShareDescriptionText = socialShareDescriptionText;
        this.socialShareImageUri = socialShareImageUri;
        this.socialShareContentURL = socialShareContentURL;

        // Check for facebook login
        loginFb();
    }

    private void loginFb() {
        // The Twitter flag is not cleared here, but Retry checks this flag first, so Facebook is
        // the flow that gets retried.
        isSharingViaFB = true;
        // Offline, shows the no-internet alert, whose Retry comes back here through the alert
        // listener.
        if (CommonUtils.isConnectionAvailable(this)) {
            publishToShareDialog();
        } else {
            // Display no internet alert
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void publishToShareDialog() {
        // A new callback manager is made on each attempt, and onActivityResult forwards Facebook
        // login results to it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Facebook callback
        callbackManager = CallbackManager.Factory.create();
        // With a current token the login step is skipped and the link details are fetched straight
        // away.
        if (AccessToken.getCurrentAccessToken() != null) {
            getFacebookContentDetails();
        } else {
            // The callback must be registered before login starts; success fetches the link
            // details, while cancel and error only show a toast.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "facebook login success");
                    if (loginResult != null) {
                        getFacebookContentDetails();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                    Log.w(TAG, "facebook login canceled");
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_publish_canceled_message), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "facebook login error");
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                }
            });

            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        }
    }

    private void getFacebookContentDetails() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Bundle params = new Bundle();
        // Posts the share link as id with scrape set to false to the Graph API root, which returns
        // stored details for that link as JSON.
        params.putString("id", socialShareContentURL);
        params.putString("scrape", "false");
        // The callback runs when the request finishes and fills image, title and description from
        // the response, falling back to the stored values.
        GraphRequest request = new GraphRequest(token, "", params, HttpMethod.POST, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                try {
                    JSONObject jsonObject = response.getJSONObject();
                    String imageUrl = null, title = null, description = null;
                    // Only the url of the first entry in the image array is used; a missing or
                    // empty array leaves imageUrl null, so the stored image is used instead.
                    if (jsonObject != null && jsonObject.has("image") && jsonObject.getJSONArray("image") != null && jsonObject.getJSONArray("image").length() > 0) {
                        JSONObject contentImageJSONObject = jsonObject.getJSONArray("image").getJSONObject(0);
                        imageUrl = contentImageJSONObject.getString("url");
                    }

                    if (jsonObject != null && jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }

                    if (jsonObject != null && jsonObject.has("description")) {
                        description = jsonObject.getString("description");
                    }

                    // If no image came back and the stored Uri is null, the exception is caught
                    // below and the error toast is shown instead of the dialog.
                    if (imageUrl == null) {
                        imageUrl = socialShareImageUri.toString();
                    }

                    if (title == null) {
                        title = socialShareTitleText;
                    }

                    if (description == null) {
                        description = socialShareDescriptionText;
                    }
                    // Any JSON or lookup exception before this point skips the dialog and shows
                    // the error toast.
                    openCustomFacebookComposerDialog(imageUrl, title, description);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs the request on an async task, so the dialog opens later from the callback and not
        // before this method returns.
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
        task.execute();
    }

    private void openCustomFacebookComposerDialog(String imageUri, String shareTitle, String description) {

        // Construct string for sharing
        Bundle args = new Bundle();
        FragmentManager fm = getFragmentManager();
        // The prefilled post text always comes from the stored title and description, while the
        // title and description arguments come from the Graph response or its fallbacks.
        args.putString("custom_facebook_composer_arg_str_to_post", socialShareTitleText + "  " + socialShareDescriptionText);
        args.putString("custom_facebook_composer_arg_img_uri", imageUri);
        args.putString("custom_facebook_composer_arg_share_title", shareTitle);
        args.putString("custom_facebook_composer_arg_share_des", description);
        CustomFacebookComposerDialog customFacebookComposerDialog = new CustomFacebookComposerDialog();
        customFacebookComposerDialog.setCustomFacebookComposerDialogListener(customFacebookComposerDialogListener);
        customFacebookComposerDialog.setArguments(args);
        // Not cancelable, so the dialog closes only through its own done or cancel actions, which
        // reach the listener below.
        customFacebookComposerDialog.setCancelable(false);
        // The tag check stops a second composer opening while one is already attached, for example
        // after a repeated share tap.
        if ((fm != null) && (fm.findFragmentByTag("custom_facebook_composer_dialog_tag") == null)) {
            customFacebookComposerDialog.show(fm, "custom_facebook_composer_dialog_tag");
        }
    }

    /**
     * Clears the Facebook flag so a later Retry does not restart this flow; the message is the
     * text the user confirmed in the composer.
     */
    private void postToFacebook(String message) {

        // facebook share
        isSharingViaFB = false;

        AccessToken token = AccessToken.getCurrentAccessToken();
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("link", socialShareContentURL);
        // Posts the message and the stored link to the user's feed; a response without an error is
        // reported as SUCCESS and any error as FAIL.
        GraphRequest request = new GraphRequest(token, "me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                /* handle the result */
                if (response.getError() == null) {
                    onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.SUCCESS);
                } else {
                    onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.FAIL);
                }
            }
        });
        // The outcome reaches the subclass asynchronously, after this method has returned.
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
        task.execute();

    }

    /*******************************************************************************************************************************************
     * Custom Facebook Composer Dialog Listener
     *******************************************************************************************************************************************/

    private CustomFacebookComposerDialog.CustomFacebookComposerDialogListener customFacebookComposerDialogListener = new CustomFacebookComposerDialog.CustomFacebookComposerDialogListener() {

        @Override
        public void onFacebookShareDone(String str) {
            Log.v(TAG, "Custom facebook Dialog Clicked to post::" + str);
            // Start the async task to post the string
            postToFacebook(str);
        }

        @Override
        public void onFacebookShareCancel() {
            Log.v(TAG, "Custom facebook Dialog Canceled.");
            Toast.makeText(AbstractSocialShareBaseActivity.this, getString(R.string.toast_publish_canceled_message), Toast.LENGTH_LONG).show();
        }
    };

    /*******************************************************************************************************************************************
     * Custom alert Dialog Listener
     *******************************************************************************************************************************************/
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // CUSTOM_ERROR alerts are ignored here; for any other type the dialog is removed first
            // and then the button is handled.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                CommonUtils.forceRemoveCustomDialog(getFragmentManager());
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Dismissing the alert signs the user out, not just closes the dialog.
                        CommonUtils.forceSignOut(AbstractSocialShareBaseActivity.this);
                        break;

                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // Restarts whichever share flow was in progress when the no-internet alert
                        // appeared; if neither flag is set, Retry only closes the dialog.
                        if (isSharingViaFB) {
                            loginFb();
                        } else if (isSharingViaTwitter) {
                            loginToTwitter();
                        }
                        break;
                }
            }
        }
    };

    /*************************************************************************************************************************
     * Custom dialog for social media share
     *************************************************************************************************************************/
    public void displaySocialShareDialog(CustomSocialShareAlertDialog.CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener) {
        // Shows the share-choice dialog only when no copy is on screen, using both the fragment
        // tag and the dialog's static showing flag.
        FragmentManager fm = getFragmentManager();

        CustomSocialShareAlertDialog customSocialShareAlertDialog = new CustomSocialShareAlertDialog();
        customSocialShareAlertDialog.setCustomSocialShareAlertDialogListener(customSocialShareAlertDialogListener);
        customSocialShareAlertDialog.setCancelable(false);
        // First case: no fragment with this tag is attached and the dialog class does not report
        // itself as showing.
        if ((fm != null) && (fm.findFragmentByTag("custom_social_share_alert_dialog_tag") == null)
                && (!CustomSocialShareAlertDialog.isShowing())) {
            customSocialShareAlertDialog.show(fm, "custom_social_share_alert_dialog_tag");
        } else if ((fm != null) && (fm.findFragmentByTag("custom_social_share_alert_dialog_tag") != null)
                && (!fm.findFragmentByTag("custom_social_share_alert_dialog_tag").isVisible())
                && (!CustomSocialShareAlertDialog.isShowing())) {
            // Second case: a fragment with the tag is still attached but not visible and the class
            // is not showing, so a new instance is shown.
            customSocialShareAlertDialog.show(fm, "custom_social_share_alert_dialog_tag");
        }
    }

}
