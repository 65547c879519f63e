package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the 3-D Secure status asked for through {@link SecureStatusService#getSecureStatus}.
 */
public interface SecureStatusListener {

    void onSecureStatusSuccess(SecureStatusResponse response);

    void onSecureStatusError(IncentivioException exception);
}
