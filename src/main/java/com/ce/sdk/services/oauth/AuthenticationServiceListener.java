package com.ce.sdk.services.oauth;

import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a sign-in or a token refresh.
 */
public interface AuthenticationServiceListener {

    void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse);

    void onAuthenticationServiceError(IncentivioException e);
}
