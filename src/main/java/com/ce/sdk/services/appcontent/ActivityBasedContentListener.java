/*
 * Callback pair for an activity-based content request: ActivityBasedContentService calls the
 * success method with a non-null response, or the error method with an IncentivioException.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link ActivityBasedContentService#getActivityBasedContents}.
 */
public interface ActivityBasedContentListener {

    void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse);

    void onActivityBasedContentServiceError(IncentivioException exception);
}
