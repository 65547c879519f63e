package com.ce.sdk.services.giftcard;

import android.content.Intent;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.giftcard.GiftCardIntentService;
import com.ce.sdk.exception.IncentivioException;

/**
 * Buys a gift card, adds value to one, or adds an existing card to the wallet (see
 * {@link GiftCardPurchaseRequest}).
 */
public class GiftCardPurchaseService extends BaseGiftCardService {

    private GiftCardPurchaseListener giftCardPurchaseListener;

    public void setGiftCardPurchaseListener(GiftCardPurchaseListener giftCardPurchaseListener) {
        this.giftCardPurchaseListener = giftCardPurchaseListener;
    }

    /**
     * Sends the request; the captcha token (or null) goes with it when reCAPTCHA guards the flow.
     */
    public void purchaseGiftCard(GiftCardPurchaseRequest request, String captchaToken) throws IncentivioException {
        if (giftCardPurchaseListener == null) {
            throw new IncentivioException(1002, "GiftCardPurchaseListener is null", "giftCardPurchaseListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(GiftCardIntentService.EXTRA_REQUEST, request);
        extras.putExtra(Constants.EXTRA_RECAPTCHA_TOKEN, captchaToken);
        startRequest(Constants.BROADCAST_ACTION_PURCHASE_GIFT_CARD, extras);
    }

    @Override
    void onReply(GiftCardResponse response, IncentivioException error) {
        if (response != null) {
            giftCardPurchaseListener.onGiftCardPurchaseSuccess(response);
        } else {
            giftCardPurchaseListener.onGiftCardPurchaseError(error);
        }
    }
}
