/*
 * Callbacks for an offer-remove reply: the service calls exactly one per reply, success only when
 * the reply holds a response.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link OrderOfferRemoveService#removeOrderOffers}.
 */
public interface OrderOfferRemoveListener {

    void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse response);

    void onOrderOfferRemoveError(IncentivioException exception);
}
