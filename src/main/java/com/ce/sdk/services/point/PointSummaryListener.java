/*
 * Callback pair for a point summary request: the first method receives the parsed response and the
 * second receives the failure as an exception.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link PointService#getPointSummary()}.
 */
public interface PointSummaryListener {

    void pointSummarySuccess(PointSummaryResponse pointSummaryResponse);

    void pointSummaryError(IncentivioException exception);
}
