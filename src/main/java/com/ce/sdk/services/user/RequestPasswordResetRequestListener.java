package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a password reset request.
 */
public interface RequestPasswordResetRequestListener {

    void onRequestPasswordResetRequestSuccess(UpdateUserDetailsResponse response);

    void onRequestPasswordResetRequestError(IncentivioException exception);
}
