package com.ce.sdk.services.payment;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives whether the card given to {@link DeleteCardService#deleteCard} was removed.
 */
public interface DeleteCardListener {

    void onDeleteCardSuccess(Boolean isDeleted);

    void onDeleteCardError(IncentivioException exception);
}
