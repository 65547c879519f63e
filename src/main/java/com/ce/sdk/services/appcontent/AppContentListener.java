/*
 * Callback for app-content loads. The service calls one of its methods for each reply that arrives
 * while this listener is set.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link AppContentService#getAppContents}.
 */
public interface AppContentListener {

    /**
     * Always receives a non-null response, because a reply without one is reported as an error.
     */
    void onAppContentServiceSuccess(AppContentResponse appContentResponse);

    void onAppContentServiceError(IncentivioException exception);
}
