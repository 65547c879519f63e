/*
 * Callback pair for loading a distributed offer: the offer response on success, or an exception
 * when the load fails.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link DistributedOfferService#getDistributedOffer}.
 */
public interface DistributedOfferListener {

    void onDistributedOfferServiceSuccess(DistributedOfferResponse distributedOfferResponse);

    void onDistributedOfferServiceError(IncentivioException exception);
}
