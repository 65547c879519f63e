/*
 * Entry screen that sends the user either to MainActivity or to the choice between sign-in and
 * sign-up, based on the brand's login flow. With HOME_SCREEN_FIRST, it binds
 * RetrieveMessageService for multi-language brands so error messages are loaded, then starts the
 * home screen and finishes at once. In the other flow, it jumps straight to SignInActivity when
 * the stored automatic sign-in flag is set, unless an extra says to skip that step. When the brand
 * enables Facebook events, it also fetches deferred app link data and records the install with its
 * target URI.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.language.RetrieveMessageListener;
import com.ce.sdk.services.language.RetrieveMessageService;
import com.ce.sdk.util.LocalBinder;
import com.facebook.applinks.AppLinkData;

/**
 * For brands who support multiple languages, <b>StarterActivity</b> retrieves the error messages.
 *<br/><br/>
 * The sign-in and sign-up start activity that allow users to sign-up or sign-in based on user case.
 * <ol>
 * 	<li>If user already has an account, clicking on <b>Sign in</b> navigates to the <b>SignInActivity</b>.
 * 	<li>If the user doesn't have an account, clicking on <b>Sign up</b> navigates to the <b>SignUpActivity</b>.
 * </ol>
 *
 */
public class StarterActivity extends Activity implements RetrieveMessageListener {
	private static final String TAG = StarterActivity.class.getSimpleName();

	private RetrieveMessageService retrieveMessageService;
	/**
	 * Holds the return value of bindService and decides whether onDestroy unbinds; it stays false
	 * when the bind was never attempted or failed.
	 */
	private boolean isRetrieveMessageServiceBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);





		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST){
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMultiLanguagesSupport())
			{
				// Binding is asynchronous: the messages are requested later, in
				// onServiceConnected, not here.
				isRetrieveMessageServiceBound = bindService(
						new Intent(StarterActivity.this,
								RetrieveMessageService.class),
						retrieveErrorMessagesServiceConnection, Context.BIND_AUTO_CREATE);

			}
			// Finishing removes this screen from the back stack, so Back from the home screen does
			// not return to it.
			startHomeScreen();
			finish();
		}
		else
		{
			if (getActionBar() != null) {
				getActionBar().hide();
			}

			Bundle extras = getIntent().getExtras();
			// Automatic sign-in is tried unless the extras carry is_auto_sign_in_skip set to true.
			// For example, no extras means it is tried, false means it is tried, and true means it
			// is skipped.
			if (extras == null || (!extras.containsKey("is_auto_sign_in_skip") || !extras.getBoolean("is_auto_sign_in_skip")))
				tryAutomaticSignIn();

			setContentView(R.layout.starting_page);
			CommonUtils.centerActionBarTitle(this, 0);


		}

		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled())
		{
			// The completion callback hops to the main thread before saving; a null result or a
			// missing target URI records nothing.
			AppLinkData.fetchDeferredAppLinkData(this,
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (appLinkData != null && appLinkData.getTargetUri() != null)
										FacebookEventManager.DeepLinkHandler.saveAppInstall(appLinkData.getTargetUri().toString());
								}
							});
						}
					});
		}

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// only unbind when the service was actually bound in onCreate
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMultiLanguagesSupport() && isRetrieveMessageServiceBound)
		 unbindService(retrieveErrorMessagesServiceConnection);
	}
	/**
	 * When user taps <b>Sign in</b>.
	 */
	public void onSignInClick(View v) {
		// Finishing here means Back from the sign-in screen does not return to this chooser;
		// sign-up below works the same way.
		Intent intent;
		intent = new Intent(StarterActivity.this, SignInActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * When user taps <b>Sign up</b>.
	 */
	public void onSignUpClick(View v) {
		Intent intent;
		intent = new Intent(StarterActivity.this, SignUpActivity.class);
		startActivity(intent);
		finish();
	}

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and removes any
     * activities above it, instead of stacking a second copy.
     */
    private void startHomeScreen(){
        Intent intent = new Intent(StarterActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
	private void tryAutomaticSignIn() {

		// A missing automatic_sign_in key reads as false, so the first launch shows the chooser.
		boolean automatedSignIn = getSharedPreferences("myPreference",
				MODE_PRIVATE).getBoolean("automatic_sign_in", false);

		if (automatedSignIn) {
			Log.d(TAG, "Automatically signing in");
			Intent i = new Intent(StarterActivity.this, SignInActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * This activity is set as the listener before the request is made, so the outcome reaches
	 * onMessageRetrieveSuccess or onMessageRetrieveError, and both only log it.
	 */
	private ServiceConnection retrieveErrorMessagesServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			retrieveMessageService = (RetrieveMessageService) ((LocalBinder<RetrieveMessageService>) service)
					.getService();

			if (retrieveMessageService != null) {
				retrieveMessageService.setRetrieveMessageListener(StarterActivity.this);
				retrieveMessageService
						.retrieveErrorMessages();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			retrieveMessageService = null;
		}
	};

	@Override
	public void onMessageRetrieveSuccess() {
		Log.d(TAG, "Error message retrieve successful");
	}

	@Override
	public void onMessageRetrieveError(IncentivioException exception) {
		Log.d(TAG, "Exception occurred :" + exception.getMessage());
	}

	/**
	 * Both start overrides add the upward transition to every forward navigation, including those
	 * from startHomeScreen and tryAutomaticSignIn.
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
	 * Back only finishes, which also plays the back transition added in finish.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}


}
