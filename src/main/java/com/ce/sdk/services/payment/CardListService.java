/*
 * Fetches the user's cards and reports them to a single listener. getCardList sends an extras
 * intent with nothing in it under the card-list action. On the reply, the receiver hands itself to
 * stopListening and reads the response through BasePaymentService.response.
 */
package com.ce.sdk.services.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Fetches the user's saved cards and gift cards.
 */
public class CardListService extends BasePaymentService {

    private CardListListener cardListListener;

    private BroadcastReceiver cardListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(cardListReceiver);
            Bundle bundle = intent.getExtras();
            // response gives null for a reply without extras or without a payment response, and
            // either case goes to the error callback.
            CardListResponse response = response(bundle);
            if (response != null) {
                cardListListener.onGetOCardListSuccess(response);
            } else {
                cardListListener.onGetCardListError(error(bundle, "Card list is not available."));
            }
        }
    };

    public void setCardListListener(CardListListener cardListListener) {
        this.cardListListener = cardListListener;
    }

    public void getCardList() throws IncentivioException {
        if (cardListListener == null) {
            throw new IncentivioException(1002, "CardListListener is null", "cardListListener is not set.");
        }
        startRequest(cardListReceiver, Constants.BROADCAST_ACTION_CARD_LIST, new Intent());
    }
}
