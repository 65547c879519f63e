package com.ce.sdk.services.oauth;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a sign-out: the HTTP status on success.
 */
public interface LogoutServiceListener {

    void onLogoutServiceSuccess(int statusCode);

    void onLogoutServiceError(IncentivioException exception);
}
