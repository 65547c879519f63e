package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of {@link OrderAvailabilityCheckService#checkOrderAvailability}: whether the
 * delivery address is within the store's delivery radius (only when an address is given), and
 * when the store takes orders.
 */
public interface OrderAvailabilityCheckListener {

    void checkWithinDeliveryRadiusSuccess(Boolean withinDeliveryRadius);

    void orderAvailabilityCheckSuccess(OrderAvailabilityResponse response);

    void orderAvailabilityCheckError(IncentivioException exception);
}
