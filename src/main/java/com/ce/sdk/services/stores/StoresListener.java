/*
 * Callback pair for a stores lookup, receiving either the response or the failure.
 */
package com.ce.sdk.services.stores;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link StoresService#getStores}.
 */
public interface StoresListener {

    void onStoreServiceSuccess(StoresResponse storesResponse);

    void onStoreServiceError(IncentivioException exception);
}
