package com.ce.android.base.app.fcm;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.ServerUtilities;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;

/**
 * Registers this device for push messages of the signed-in user: it takes the Firebase
 * installation token, keeps it (under {@link Constants#FCM_TOKEN_KEY} and
 * {@link Constants#PREFS_KEY_USER_GCM_DEVICEID}, read by the push settings and the test push) and
 * registers it with the backend through the SDK's GCMDeviceRegisterService
 * ({@link ServerUtilities#register}). Enqueued after sign in while push is wanted and the device
 * is not yet registered.
 */
public class GCMRegistrationIntentService extends JobIntentService {

    private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            // This runs on the work thread, so the token can be awaited here.
            InstallationTokenResult tokenResult = Tasks.await(FirebaseInstallations.getInstance().getToken(false));
            String token = tokenResult.getToken();
            Log.d(TAG, "Installation token received.");

            CommonUtils.saveStringPreference(this, Constants.FCM_TOKEN_KEY, token);
            CommonUtils.saveStringPreference(this, Constants.PREFS_KEY_USER_GCM_DEVICEID, token);

            boolean sent = ServerUtilities.register(getApplicationContext(), token);
            CommonUtils.saveBooleanPreference(this, Constants.SENT_TOKEN_TO_SERVER, sent);
        } catch (Exception e) {
            // No token (no Firebase app or no network): the device stays unregistered and the
            // next sign in tries again.
            Log.d(TAG, "Failed to get the installation token: " + e.getMessage());
            CommonUtils.saveBooleanPreference(this, Constants.SENT_TOKEN_TO_SERVER, false);
        }
    }
}
