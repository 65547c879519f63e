/*
 * Callback pair for a distributed message status change: the update response on success, or an
 * exception with code 1003 or 1004.
 */
package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link DistributedMessageService#updateDistributedMessageStatus}.
 */
public interface DistributedMessageUpdateStatusListener {

    void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse);

    void onDistributedMessageUpdateStatusError(IncentivioException exception);
}
