/*
 * Callback pair for one order-history request: success gets the OrderHistoryResponse page, error
 * gets the failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives a page of {@link OrderHistoryService#getOrderHistory}.
 */
public interface OrderHistoryListener {

    void onGetOrderHistorySuccess(OrderHistoryResponse response);

    void onGetOrderHistoryError(IncentivioException exception);
}
