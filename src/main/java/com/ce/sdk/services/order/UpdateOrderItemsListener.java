package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link UpdateOrderItemsService#updateOrderItems}.
 */
public interface UpdateOrderItemsListener {

    void onOrderItemsUpdateSuccess();

    void onOrderUpdateError(IncentivioException exception);
}
