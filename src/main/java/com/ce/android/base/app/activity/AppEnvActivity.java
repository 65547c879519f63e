/*
 * Lets a tester choose between the Production and Development environments and send a test push to
 * this device. The choice is saved under app_environment in the myPreference file. Any change
 * after the initial selection starts a chain: show a progress dialog, unregister the device from
 * the push backend, log out through the authentication service, clear the stored sign-in data and
 * session, broadcast a logout and schedule a restart at StarterActivity. Every step moves on to
 * the next on both success and failure, so each path that reaches the end finishes in exitApp. The
 * test push uses a separately bound TriggerPushService, whose callbacks only close the dialog.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.push.TriggerPushRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.LogoutServiceListener;
import com.ce.sdk.services.push.TriggerPushListener;
import com.ce.sdk.services.push.TriggerPushService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class AppEnvActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TriggerPushListener {

    public static final String TAG = AppEnvActivity.class.getSimpleName();
    /**
     * These display strings are also the stored values; their order in envList (0 Production, 1
     * Development) is what onCreate relies on when restoring the spinner.
     */
    public static final String ENV_PROD = "Production";
    public static final String ENV_DEV = "Development";
    private List<String> envList;
    private ProgressDialog progressDialog;
    /**
     * The spinner reports the selection restored in onCreate as a first onItemSelected call; this
     * flag makes that call only save the value and skip the logout chain.
     */
    private boolean isFirstTime = true;

    private TriggerPushService triggerPushService;

    private AuthenticationService authenticationService = null;
    /**
     * Taken from the application singleton when the activity is constructed, and used later to
     * bind the authentication service.
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name()
                .equalsIgnoreCase("CARD")) {
            setContentView(R.layout.activity_app_env);
        } else {
            setContentView(R.layout.activity_app_env);
        }

        initActionBar();

        envList = new ArrayList<>();
        envList.add(ENV_PROD);
        envList.add(ENV_DEV);

        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, envList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) findViewById(R.id.app_spinner);
        spinner.setAdapter(dataAdapter);

        Button trigger_button = (Button) findViewById(R.id.trigger_button);
        trigger_button.setOnClickListener(this);

        SharedPreferences sp = getSharedPreferences("myPreference", MODE_PRIVATE);
        // A missing value defaults to Production; any stored value other than Production, ignoring
        // case, selects Development.
        String appEnv = sp.getString("app_environment", ENV_PROD);
        if (appEnv.equalsIgnoreCase(ENV_PROD)) {
            spinner.setSelection(0);
        } else {
            spinner.setSelection(1);
        }
        spinner.setOnItemSelectedListener(this);

        // Binding is asynchronous, so triggerPushService stays null until onServiceConnected, and
        // a trigger tap before then does nothing.
        bindService(new Intent(getApplicationContext(), TriggerPushService.class), triggerPushServiceConnection,
                Context.BIND_AUTO_CREATE);

    }

    private void initActionBar() {
        if (getActionBar() != null) {
            // The system action bar is hidden because the layout supplies its own title view and
            // back button.
            getActionBar().hide();
        }

        TextView title_text_view = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), title_text_view, TextViewUtils.TextViewTypes.ACTION_BAR);
        title_text_view.setText("SELECT APP ENVIRONMENT");
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            title_text_view.setAllCaps(true);
        }
        // Applied after the upper-case setting, so it wins when both are on: caps are turned off
        // and the text is converted.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            title_text_view.setAllCaps(false);
            title_text_view.setText(CommonUtils.convertToCamelCase(title_text_view.getText().toString()));
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back_image_button || v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.trigger_button) {
            triggerPushNotification();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Writes the same myPreference file that onCreate reads. commit is synchronous, so the
        // value is stored before the logout chain can restart the app.
        SharedPreferences sp = IncentivioAplication.getContext().getSharedPreferences("myPreference",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("app_environment", envList.get(position));
        editor.commit();
        if (!isFirstTime) {
            showProgressDialog();
            unregisterFromGCM();
        }
        isFirstTime = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Acts only once the service is bound. The request targets this device by the token saved
     * under fcm.token; an exception from trigger is logged and closes the progress dialog.
     */
    private void triggerPushNotification() {

        if (triggerPushService != null) {
showProgressDialog();

            String fcmToken = CommonUtils.getStringPreference(this, "fcm.token");

            TriggerPushRequest triggerPushRequest = new TriggerPushRequest();
            triggerPushRequest.setMessage(getString(R.string.string_test_push_txt));
            triggerPushRequest.setDeviceType("android");
            triggerPushRequest.setDeviceId(fcmToken);
            try {
                triggerPushService.trigger(triggerPushRequest);
            } catch (Exception e) {
                Log.d(TAG, "Exception : " + e.getMessage());
                stopProgressDialog();
            }
        }
    }

    /**
     * This method invokes the GCMDeviceUnregisterService to un-register from the
     * backend.
     */
    private void unregisterFromGCM() {
        // deviceId marks that the device is registered; deviceUniqueId is the id sent to
        // unregister, with CommonUtils.getUniqueDeviceID used when it is absent.
        SharedPreferences deviceIdStorePreferences = getSharedPreferences("DeviceIdStore",
                Context.MODE_PRIVATE);
        String deviceId = deviceIdStorePreferences.getString("deviceId", null);
        String gcmDeviceId = deviceIdStorePreferences.getString("deviceUniqueId", null);

        // check if registered
        if (deviceId != null) {
            GCMDeviceUnregisterService gcmDeviceUnregisterService = ServiceConnectionsHolder.getInstance()
                    .getGcmDeviceUnregisterService();

            // Without an unregister service from the shared holder, this step is skipped and
            // logout runs directly.
            if (gcmDeviceUnregisterService != null) {
                // Both outcomes clear gcmRegisteredWithServer and continue to logout, so a failed
                // unregister never blocks the environment switch.
                gcmDeviceUnregisterService.setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {

                    @Override
                    public void onUnregisterError(IncentivioException exception) {
                        CommonUtils.saveBooleanPreference(AppEnvActivity.this,
                                "gcmRegisteredWithServer", false);
                        logoutUser();
                    }

                    @Override
                    public void onUnregisterDeviceSuccess() {
                        CommonUtils.saveBooleanPreference(AppEnvActivity.this,
                                "gcmRegisteredWithServer", false);
                        logoutUser();
                    }
                });
                try {
                    gcmDeviceUnregisterService.unregisterDevice(gcmDeviceId == null ? CommonUtils.getUniqueDeviceID(this) : gcmDeviceId);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    // A request that cannot be sent ends like a failed one.
                    CommonUtils.saveBooleanPreference(AppEnvActivity.this,
                            "gcmRegisteredWithServer", false);
                    logoutUser();
                }
            } else {
                logoutUser();
            }
        } else {
            logoutUser();
        }
    }

    private void logoutUser() {

        // Reuses the authentication service from ServiceConnectionsHolder when it is connected.
        // Otherwise it registers a holder listener and asks the application to bind, so the logout
        // resumes in onServiceConnected.
        boolean isAuthenticationServiceConnected = ServiceConnectionsHolder.getInstance()
                .isAuthenticationServiceConnected();
        if (isAuthenticationServiceConnected) {
            // Authentication service is already connected

            authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
            if (authenticationService != null) {
                authenticationService.setLogoutServiceListener(logoutServiceListener);
                requestLogout();
            }
        } else {
            // Authentication service is not connected we need bind and then request for logout
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
            // 16 identifies the authentication service
            incentivioAplication.bindService(16);
        }
    }

    /**
     * serviceId is not checked: any connection finishes the pending logout, and any disconnect
     * skips it and exits directly.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

        @Override
        public void onServiceDisconnected(int serviceId) {
            exitApp();
        }

        @Override
        public void onServiceConnected(int serviceId) {
            authenticationService = ServiceConnectionsHolder.getInstance().getAuthenticationService();
            if (authenticationService != null) {
                authenticationService.setLogoutServiceListener(logoutServiceListener);
                requestLogout();
            }
        }
    };

    /**
     * Success and error both exit, so the local sign-out happens whatever the server answers.
     */
    private LogoutServiceListener logoutServiceListener = new LogoutServiceListener() {


        @Override
        public void onLogoutServiceSuccess(int statusCode) {
            exitApp();
        }

        @Override
        public void onLogoutServiceError(IncentivioException exception) {
            exitApp();
        }
    };

    private void requestLogout() {

        try {
            // Any exception from the request, checked or not, goes straight to exitApp.
            authenticationService.requestLogout();

        } catch (IncentivioException e) {
            e.printStackTrace();
            exitApp();
        } catch (Exception e) {
            exitApp();
            e.printStackTrace();
        }
    }

    /**
     * Ends every path of the chain: it clears the session, removes stored sign-in data, flags
     * is_coming_from_logout, notifies in-process receivers, closes the dialog, schedules a restart
     * and finishes.
     */
    private void exitApp() {

        // Chat unregistration runs only when the brand has chat data configured.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntercomChatData() != null) {
            IntercomManager.unregisterIntercomChat();
        }

        IncentivioAplication.getIncentivioAplicationInstance().clearAuthenticationSession();

        // Mode 0 equals MODE_PRIVATE, so this edits the same myPreference file that holds
        // app_environment, which is kept.
        SharedPreferences.Editor editor = this.getSharedPreferences("myPreference", 0).edit();

        editor.putBoolean("is_coming_from_logout", true);
        editor.remove("remember_me");
        editor.remove("automatic_sign_in");
        editor.remove("username");
        editor.remove("username_for_config");
        editor.remove("password");
        editor.remove("gcmDeviceId");
        editor.remove("id_rather_not_say_gender_pref_key");
        editor.remove("id_rather_not_say_dob_pref_key");
        editor.commit();

        Intent intent = new Intent("LogoutIntent");
        // setAction replaces the action passed to the constructor, so receivers must filter on
        // this second action string.
        intent.setAction("com.insentivio.untappd.CUSTOM_LOGOUT_INTENT");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        stopProgressDialog();

        // The app restarts in this process, so the SDK is pointed at the chosen environment here.
        SDKContext.getContextInstance().setBaseUrl(incentivioAplication.getBaseURL());
        SDKContext.getContextInstance().setClientId(incentivioAplication.getClientID());

        // Restart app
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456,
                new Intent(this, StarterActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code. The
        // alarm fires StarterActivity about 100 ms after this point in wall-clock time, after this
        // activity has finished.
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
        finish();
    }

    /**
     * Builds the dialog once and calls show on every call; stopProgressDialog nulls it after
     * dismissing, so the next call builds a new one.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        // Skipped while finishing; the field is reset only after an actual dismiss.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * On connect, it registers this activity as the push listener; a disconnect clears the field,
     * so triggerPushNotification does nothing until the service connects again.
     */
    private ServiceConnection triggerPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            triggerPushService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            triggerPushService = (TriggerPushService) ((LocalBinder<?>) binder).getService();

            if (triggerPushService != null) {
                triggerPushService.setTriggerPushListener(AppEnvActivity.this);
                Log.d(TAG, "push service conected");
            }
        }
    };

    @Override
    public void onPushTriggerSuccess() {
        // Both push results only close the dialog and log; nothing is shown to the user.
        stopProgressDialog();
        Log.d(TAG,"onPushTriggerSuccess");
    }

    @Override
    public void onPushTriggerError() {
        stopProgressDialog();
        Log.d(TAG,"onPushTriggerError");
    }
}
