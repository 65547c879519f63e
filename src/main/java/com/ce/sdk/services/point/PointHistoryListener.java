/*
 * History callbacks; PointService calls one per history reply while this listener is set, success
 * when a response is present.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link PointService#getPointHistory}.
 */
public interface PointHistoryListener {

    void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse);

    void onPointHistoryServiceError(IncentivioException exception);
}
