package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the order asked for through {@link ViewOrderService#viewOrder}.
 */
public interface OrderViewListener {

    void onOrderViewSuccess(Order response);

    void onOrderViewError(IncentivioException exception);
}
