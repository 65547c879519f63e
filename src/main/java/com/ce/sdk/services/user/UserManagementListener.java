package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the signed-in user's account details and the outcome of their updates.
 */
public interface UserManagementListener {

    void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse);

    void onGetUserDetailsError(IncentivioException incentivioException);

    void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse);

    void onUpdateUserDetailsError(IncentivioException incentivioException);
}
