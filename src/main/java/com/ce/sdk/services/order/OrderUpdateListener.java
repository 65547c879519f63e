package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link OrderUpdateService#updateOrder}.
 */
public interface OrderUpdateListener {

    void onOrderUpdateSuccess();

    void onOrderUpdateError(IncentivioException exception);
}
