package com.ce.android.base.app.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.ServerUtilities;

/**
 * Registers this device for push messages of the signed-in user: it takes the push token that
 * {@link PushMessagingService} kept under {@link Constants#FCM_TOKEN_KEY} and registers it with the
 * backend through the SDK's GCMDeviceRegisterService ({@link ServerUtilities#register}). Enqueued
 * after sign in while push is wanted and the device is not yet registered, and when a signed-in
 * user's token changes.
 */
public class GCMRegistrationIntentService extends JobIntentService {

    private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();

    /**
     * Registered user has logged in. If preference for GCM token registration (user-point-device
     * mapping) is available and it isn't done yet, starts this service to do so.
     */
    public static void registerAfterSignIn(Context context) {
        boolean gcmUserPreference = CommonUtils.getGCMUserPreference(context);
        boolean isGCMDeviceRegistered = CommonUtils.getBooleanPreference(context, "gcmRegisteredWithServer");
        if (gcmUserPreference && !isGCMDeviceRegistered) {
            enqueue(context);
        }
    }

    /**
     * Starts the registration. 1000 is the job id passed to JobIntentService; work enqueued under
     * the same id is handled by the same job.
     */
    public static void enqueue(Context context) {
        Context appContext = context.getApplicationContext();
        JobIntentService.enqueueWork(appContext, GCMRegistrationIntentService.class, 1000,
                new Intent(appContext, GCMRegistrationIntentService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String token = CommonUtils.getStringPreference(this, Constants.FCM_TOKEN_KEY);
        if (token == null) {
            // No token handed yet: PushMessagingService registers it when it comes.
            Log.d(TAG, "No push token yet.");
            CommonUtils.saveBooleanPreference(this, Constants.SENT_TOKEN_TO_SERVER, false);
            return;
        }
        boolean sent = ServerUtilities.register(getApplicationContext(), token);
        CommonUtils.saveBooleanPreference(this, Constants.SENT_TOKEN_TO_SERVER, sent);
    }
}
