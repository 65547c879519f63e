/*
 * Callback pair for a store search: success gets the StoresResponse, error gets the exception
 * built when the reply carries none.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the stores of {@link OrderLocationService#getOrderLocations}.
 */
public interface OrderLocationListener {

    void onOrderLocationSuccess(StoresResponse storesResponse);

    void onOrderLocationError(IncentivioException exception);
}
