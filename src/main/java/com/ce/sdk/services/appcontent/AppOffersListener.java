/*
 * Callback for offer-only loads. The service calls one of its methods for each reply that arrives
 * while this listener is set.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link AppContentService#getAppOffers}.
 */
public interface AppOffersListener {

    /**
     * Always receives a non-null response, because a reply without one is reported as an error.
     */
    void onAppOffersServiceSuccess(AppOffersResponse appOffersResponse);

    void onAppOffersServiceError(IncentivioException exception);
}
