/*
 * Balance callbacks; PointService calls one per balance reply while this listener is set, success
 * when the reply holds a response.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link PointService#getPointBalance()}.
 */
public interface PointBalanceListener {

    void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse);

    void onPointBalanceServiceError(IncentivioException exception);
}
