/*
 * Callback pair for a recommendations request: it receives either the parsed recommendations or an
 * IncentivioException describing the failure.
 */
package com.ce.sdk.services.recommendations;

import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the recommendations of {@link RecommendationsService#getRecommendations}.
 */
public interface RecommendationListener {

    void onRecommendationSuccess(RecommendationResponse recommendationResponse);

    void onRecommendationError(IncentivioException exception);
}
