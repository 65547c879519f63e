/*
 * Callback pair for order creation: success gets the CreateOrderResponse, error gets the exception
 * built when the reply carries none.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link CreateOrderService#createOrder}.
 */
public interface OrderCreationListener {

    void onOrderCreationSuccess(CreateOrderResponse response);

    void onOrderCreationError(IncentivioException exception);
}
