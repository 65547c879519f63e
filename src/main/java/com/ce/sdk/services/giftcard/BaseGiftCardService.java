package com.ce.sdk.services.giftcard;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.core.services.giftcard.GiftCardIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.RequestService;

/**
 * What the gift card services share: their requests run on {@link GiftCardIntentService}, and
 * the one-reply receiver hands the card or the error to {@link #onReply}.
 */
abstract class BaseGiftCardService extends RequestService {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(receiver);
            Bundle bundle = intent.getExtras();
            GiftCardResponse response = bundle == null ? null
                    : bundle.<GiftCardResponse>getParcelable(GiftCardIntentService.GIFT_CARD_RESPONSE_KEY);
            if (response != null) {
                onReply(response, null);
            } else {
                onReply(null, error(bundle, "Gift card response is empty."));
            }
        }
    };

    @Override
    protected Class<? extends IntentService> requestHandler() {
        return GiftCardIntentService.class;
    }

    /**
     * Starts the request with the shared receiver.
     */
    void startRequest(String action, Intent extras) {
        startRequest(receiver, action, extras);
    }

    /**
     * The card of the reply, or its error.
     */
    abstract void onReply(GiftCardResponse response, IncentivioException error);
}
