/*
 * Callbacks for an order-offers reply: exactly one runs per reply, success only when it holds a
 * response.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the offers of {@link OrderOffersService#getOrderOffers}.
 */
public interface OrderOffersListener {

    void onGetOrderOffersSuccess(OrderOffersResponse response);

    void onGetOrderOffersError(IncentivioException exception);
}
