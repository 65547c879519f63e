/*
 * Callback pair for a status update: success gets the parsed response, error gets a 1004 server
 * error or a 1003 empty-reply error built by DistributedOfferService.error.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link DistributedOfferService#updateDistributedOfferStatus}.
 */
public interface DistributedOfferUpdateStatusListener {

    void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onDistributedOfferUpdateStatusError(IncentivioException exception);
}
