/*
 * Registers the device for push messages by passing the request to DeviceManagerIntentService and
 * waiting for its local broadcast. registerDevice throws 1002 unless a listener is set first.
 * Otherwise it registers the receiver for the register action and starts the intent service. The
 * receiver reports one outcome and then unregisters itself. A true device-response flag means
 * success, an error flag with a code becomes 1004, and anything else becomes 1003.
 */
package com.ce.sdk.services.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.devicemanager.DeviceManagerIntentService;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Registers this device of the signed-in user for push messages.
 */
public class GCMDeviceRegisterService extends Service {

    /**
     * Built in onCreate around this instance and returned from every onBind.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * The receiver calls this listener without a null check, so it must stay set until the reply
     * arrives.
     */
    private GCMDeviceRegisterListener gcmDeviceRegisterListener;

    public GCMDeviceRegisterService() {

    }

    /**
     * Listens only while a request is pending: registerDevice adds it and the first reply removes
     * it.
     */
    private BroadcastReceiver deviceRegisterBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Success needs an explicit true flag. A missing bundle or a missing key falls through
            // to the error branches.
            if (bundle != null && bundle.getBoolean(DeviceManagerIntentService.EXTRA_DEVICE_RESPONSE, false)) {
                gcmDeviceRegisterListener.onRegisterDeviceSuccess();
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                gcmDeviceRegisterListener.onRegisterError(new IncentivioException(1004,
                        bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else {
                // Any other reply becomes 1003, for example a bundle with no flags at all.
                gcmDeviceRegisterListener.onRegisterError(new IncentivioException(1003,
                        "Empty Response", "Device Register Response is not available."));
            }
            // Stops listening after one reply, so each registerDevice call registers the receiver
            // again.
            LocalBroadcastManager.getInstance(GCMDeviceRegisterService.this).unregisterReceiver(deviceRegisterBroadcastReceiver);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Also removes the receiver if the service is destroyed while a reply is still
        // outstanding.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceRegisterBroadcastReceiver);
        super.onDestroy();
    }

    public void setGCMDeviceRegisterListener(GCMDeviceRegisterListener gcmDeviceRegisterListener) {
        this.gcmDeviceRegisterListener = gcmDeviceRegisterListener;
    }

    /**
     * Registers the device under its unique id with the push registration id.
     */
    public void registerDevice(DeviceRegisterRequest deviceRegisterRequest, String registrationId) throws IncentivioException {
        if (gcmDeviceRegisterListener == null) {
            throw new IncentivioException(1002, "GCMDeviceRegisterListener is null", "gcmDeviceRegisterListener is not set.");
        }
        // Writes the registration id into the caller's request object before it is parceled into
        // the intent.
        deviceRegisterRequest.setRegistrationId(registrationId);
        // Registered before startService so the receiver is already listening when the reply
        // broadcast is sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceRegisterBroadcastReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_DEVICE_REGISTER));
        Intent intent = new Intent(this, DeviceManagerIntentService.class);
        // The same constant names the operation for the intent service and the broadcast this
        // receiver filters on.
        intent.putExtra("request_tag", Constants.BROADCAST_ACTION_DEVICE_REGISTER);
        intent.putExtra(Constants.EXTRA_DEVICE_REGISTER, deviceRegisterRequest);
        startService(intent);
    }
}
