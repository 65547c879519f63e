package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the card bought, reloaded or added through {@link GiftCardPurchaseService#purchaseGiftCard}.
 */
public interface GiftCardPurchaseListener {

    void onGiftCardPurchaseSuccess(GiftCardResponse response);

    void onGiftCardPurchaseError(IncentivioException exception);
}
