/*
 * Callback pair for submitting survey answers, receiving either the submit response or the
 * failure.
 */
package com.ce.sdk.services.survey;

import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link SubmitSurveyAnswersService#submitSurvey}.
 */
public interface SurveySubmitListener {

    void onSurveySubmitServiceSuccess(SurveySubmitResponse surveySubmitResponse);

    void onSurveySubmitServiceError(IncentivioException exception);
}
