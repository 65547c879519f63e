package com.ce.sdk.services.devicemanager;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a device unregistration.
 */
public interface GCMDeviceUnregisterListener {

    void onUnregisterDeviceSuccess();

    void onUnregisterError(IncentivioException exception);
}
