package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the card asked for through {@link GiftCardService#getMyGiftCard}.
 */
public interface GiftCardListener {

    void onGiftCardSuccess(GiftCardResponse response);

    void onGiftCardError(IncentivioException exception);
}
