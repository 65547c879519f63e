package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a sign-up.
 */
public interface UserSignUpListener {

    void onSignUpSuccess(SignUpResponse signUpResponse);

    void onSignUpError(IncentivioException exception);
}
