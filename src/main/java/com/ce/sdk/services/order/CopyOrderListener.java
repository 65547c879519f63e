package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the new order {@link CopyOrderService#copyOrder} made from a past one.
 */
public interface CopyOrderListener {

    void onCopyOrderRequestServiceSuccess(Order order);

    void onCopyOrderRequestServiceError(IncentivioException exception);
}
