/*
 * Callbacks for UpdatePasswordService: success gets the parsed reply; error gets the
 * IncentivioException built from a failed or empty reply.
 */
package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a password change.
 */
public interface UpdatePasswordListener {

    void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse updateUserDetailsResponse);

    void onUpdatePasswordServiceError(IncentivioException exception);
}
