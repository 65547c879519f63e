package com.ce.sdk.services.giftcard;

import android.content.Intent;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.giftcard.GiftCardIntentService;
import com.ce.sdk.exception.IncentivioException;

/**
 * Fetches one of the user's gift cards with its balance.
 */
public class GiftCardService extends BaseGiftCardService {

    private GiftCardListener giftCardListener;

    public void setGiftCardListener(GiftCardListener giftCardListener) {
        this.giftCardListener = giftCardListener;
    }

    /**
     * Fetches the card with this number or payment instrument id; null fetches the default card.
     * A user without such a card gets a response without a card number.
     */
    public void getMyGiftCard(String cardId) throws IncentivioException {
        if (giftCardListener == null) {
            throw new IncentivioException(1002, "GiftCardListener is null", "giftCardListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(GiftCardIntentService.EXTRA_CARD_ID, cardId);
        startRequest(Constants.BROADCAST_ACTION_GET_GIFT_CARD, extras);
    }

    @Override
    void onReply(GiftCardResponse response, IncentivioException error) {
        if (response != null) {
            giftCardListener.onGiftCardSuccess(response);
        } else {
            giftCardListener.onGiftCardError(error);
        }
    }
}
