package com.ce.sdk.services.payment;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives whether the card given to {@link AddCardService#addCard} was saved.
 */
public interface AddCardListener {

    void onAddCardSuccess(Boolean isAdded);

    void onAddCardError(IncentivioException exception);
}
