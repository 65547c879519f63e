package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the order's items and totals after {@link AddOrderItemService#addOrderItem}.
 */
public interface AddOrderItemListener {

    void onOrderItemAddSuccess(AddOrderItemResponse response);

    void onOrderItemAddError(IncentivioException exception);
}
