package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the catalogs asked for through {@link CatalogRetrievalService}.
 */
public interface CatalogRetrievalListener {

    void onSuccess(CatalogResponse[] catalogResponses);

    void onError(IncentivioException exception);
}
