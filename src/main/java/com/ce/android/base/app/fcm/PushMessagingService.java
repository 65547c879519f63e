package com.ce.android.base.app.fcm;

import android.util.Log;

import androidx.annotation.NonNull;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's push receiver. A new token is kept under {@link Constants#FCM_TOKEN_KEY} (read by the
 * test push) and {@link Constants#PREFS_KEY_USER_GCM_DEVICEID} (read by the push settings), and
 * registered with the backend at once when a user is signed in and wants push. A message's data
 * becomes a notification ({@link CommonUtils#generateNotification(android.content.Context, String, Map)}),
 * whose "MessageID" or "OfferID" opens the inbox.
 */
public class PushMessagingService extends FirebaseMessagingService {

    private static final String TAG = PushMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "New push token.");
        CommonUtils.saveStringPreference(this, Constants.FCM_TOKEN_KEY, token);
        CommonUtils.saveStringPreference(this, Constants.PREFS_KEY_USER_GCM_DEVICEID, token);
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null
                && CommonUtils.getGCMUserPreference(this)) {
            GCMRegistrationIntentService.enqueue(this);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "Push message received: " + remoteMessage.getData());
        Map<String, Object> data = new HashMap<>(remoteMessage.getData());
        data.put(Constants.IS_PUSH_NOTIFICATION_DATA_KEY, true);
        CommonUtils.generateNotification(this, remoteMessage.getData().get("message"), data);
    }
}
