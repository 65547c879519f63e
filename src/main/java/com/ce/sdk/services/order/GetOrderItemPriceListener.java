package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the price of an item with its options from {@link AddOrderItemService#getOrderItemPrice}.
 */
public interface GetOrderItemPriceListener {

    void onGetOrderItemPriceSuccess(OrderTotal orderTotal);

    void onGetOrderItemPriceError(IncentivioException exception);
}
