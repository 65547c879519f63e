package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the order's items and totals after {@link DeleteOrderItemService#deleteOrderItem}.
 */
public interface DeleteOrderItemListener {

    void onOrderItemDeletionSuccess(DeleteOrderItemResponse response);

    void onOrderIntemDelettionError(IncentivioException exception);
}
