package com.ce.sdk.services.giftcard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.giftcard.GiftCardIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * What the gift card services share: the local binder, starting a request on
 * {@link GiftCardIntentService} with its receiver registered first, and the one-reply receiver
 * that hands the card or the error to {@link #onReply}.
 */
abstract class BaseGiftCardService extends Service {

    private LocalBinder<? extends Service> binder;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(BaseGiftCardService.this).unregisterReceiver(receiver);
            Bundle bundle = intent.getExtras();
            GiftCardResponse response = bundle == null ? null
                    : bundle.<GiftCardResponse>getParcelable(GiftCardIntentService.GIFT_CARD_RESPONSE_KEY);
            if (response != null) {
                onReply(response, null);
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                onReply(null, new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else {
                onReply(null, new IncentivioException(1003, "Empty Response", "Gift card response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is created here, so binding before onCreate would return null.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the receiver for the action, then starts the request with the action as its tag
     * and the given extras.
     */
    void startRequest(String action, Intent extras) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
        Intent intent = new Intent(this, GiftCardIntentService.class);
        intent.putExtras(extras);
        intent.putExtra("request_tag", action);
        startService(intent);
    }

    /**
     * The card of the reply, or its error.
     */
    abstract void onReply(GiftCardResponse response, IncentivioException error);
}
