package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of an access code check.
 */
public interface VerifyAccessCodeListener {

    void onVerifyAccessCodeSuccess(VerifyAccessCodeResponse verifyAccessCodeResponse);

    void onVerifyAccessCodeError(IncentivioException e);
}
