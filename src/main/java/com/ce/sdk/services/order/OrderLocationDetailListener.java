/*
 * Callback pair for one store's detail: success gets the Store, error gets the exception built
 * when the reply carries none.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the store of {@link OrderLocationService#getOrderLocationsDetail}.
 */
public interface OrderLocationDetailListener {

    void onOrderLocationDetailSuccess(Store store);

    void onOrderLocationDetailError(IncentivioException exception);
}
