/*
 * Callback pair for an out-of-stock lookup: it receives either the store's out-of-stock response
 * or an IncentivioException describing the failure.
 */
package com.ce.sdk.services.stores;

import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link OutOfStockService#getOutOfStockItems(String)}.
 */
public interface OutOfStockListener {

    void onOutOfStockSuccess(OutOfStockResponse outOfStockResponse);

    void onOutOfStockError(IncentivioException exception);
}
