package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a device registration for push messages.
 */
public interface GCMDeviceRegisterListener {

    void onRegisterDeviceSuccess();

    void onRegisterError(IncentivioException exception);
}
