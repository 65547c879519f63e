package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the cards asked for through {@link CardListService#getCardList}.
 */
public interface CardListListener {

    void onGetOCardListSuccess(CardListResponse response);

    void onGetCardListError(IncentivioException exception);
}
