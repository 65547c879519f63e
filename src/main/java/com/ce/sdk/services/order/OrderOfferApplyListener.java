/*
 * Callbacks for an offer-apply reply: the service calls exactly one per reply, success only when
 * the reply holds a response.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link OrderOfferApplyService#applyOrderOffers}.
 */
public interface OrderOfferApplyListener {

    void onGetOrderOfferApplySuccess(OrderOfferApplyResponse response);

    void onGetOrderOfferApplyError(IncentivioException exception);
}
