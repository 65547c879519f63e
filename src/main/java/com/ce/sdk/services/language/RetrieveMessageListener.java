package com.ce.sdk.services.language;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of fetching the brand's display messages.
 */
public interface RetrieveMessageListener {

    void onMessageRetrieveSuccess();

    void onMessageRetrieveError(IncentivioException exception);
}
