/*
 * Callback pair for redeeming a distributed offer: the status update response on success, or an
 * exception when the redeem fails.
 */
package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link DistributedOfferRedeemService#redeemDistributedOfferById}.
 */
public interface DistributedOfferRedeemListener {

    void onDistributedOfferRedeemServiceSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    void onDistributedOfferRedeemServiceError(IncentivioException exception);
}
