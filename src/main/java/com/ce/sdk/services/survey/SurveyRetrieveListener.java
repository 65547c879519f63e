/*
 * Callback pair for loading survey questions, receiving either the survey or the failure.
 */
package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link GetSurveyQuestionService#retrieveSurvey}.
 */
public interface SurveyRetrieveListener {

    void onSurveyRequestServiceSuccess(SurveyResponse surveyResponse);

    void onSurveyRequestServiceError(IncentivioException exception);
}
