/*
 * Loyalty-card-id callbacks; PointService calls one per loyalty-card reply while this listener is
 * set, success when a response is present.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link PointService#setLoyaltyCardId}.
 */
public interface PointExternalIDServiceListener {

    void onPointExternalIDServiceSuccess(PointExternalIDResponse pointExternalIDResponse);

    void onPointExternalIDServiceError(IncentivioException exception);
}
