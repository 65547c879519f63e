/*
 * Callback pair for a distributed message load: the parsed response on success, or an exception
 * carrying code 1003 or 1004.
 */
package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link DistributedMessageService#getDistributedMessage}.
 */
public interface DistributedMessageListener {

    void onDistributedMessageServiceSuccess(DistributedMessageResponse distributedMessageResponse);

    void onDistributedMessageServiceError(IncentivioException exception);
}
