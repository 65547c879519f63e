/*
 * Unregisters a device from push messages through DeviceManagerIntentService, sending only the
 * device id. unregisterDevice throws 1002 unless a listener is set first. Otherwise it registers
 * the receiver for the unregister action and starts the intent service. The receiver reports one
 * outcome from the reply bundle (success flag, 1004 server error or 1003 empty) and then removes
 * itself.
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
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Unregisters a device of the signed-in user from push messages.
 */
public class GCMDeviceUnregisterService extends Service {

    /**
     * Built in onCreate and returned from every onBind.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Used by the receiver without a null check, so it must stay set until the reply comes back.
     */
    private GCMDeviceUnregisterListener gcmDeviceUnregisterListener;

    public GCMDeviceUnregisterService() {

    }

    /**
     * Registered per request in unregisterDevice and removed after the first reply.
     */
    private BroadcastReceiver deviceUnregisterBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only an explicit true flag counts as success. A null bundle or an absent key is
            // treated as a failure below.
            if (bundle != null && bundle.getBoolean(DeviceManagerIntentService.EXTRA_DEVICE_RESPONSE, false)) {
                gcmDeviceUnregisterListener.onUnregisterDeviceSuccess();
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                gcmDeviceUnregisterListener.onUnregisterError(new IncentivioException(1004,
                        bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else {
                // Covers every other reply, for example a bundle with neither a success flag nor
                // an error code.
                gcmDeviceUnregisterListener.onUnregisterError(new IncentivioException(1003,
                        "Empty Response", "Device Unregister Response is not available."));
            }
            // Removes itself once the outcome is delivered, so the next unregisterDevice must
            // register it again.
            LocalBroadcastManager.getInstance(GCMDeviceUnregisterService.this).unregisterReceiver(deviceUnregisterBroadcastReceiver);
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
        // Covers destruction while a request is still waiting for its reply.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceUnregisterBroadcastReceiver);
        super.onDestroy();
    }

    public void setGCMDeviceUnregisterListener(GCMDeviceUnregisterListener gcmDeviceUnregisterListener) {
        this.gcmDeviceUnregisterListener = gcmDeviceUnregisterListener;
    }

    /**
     * Unregisters the device with this unique id.
     */
    public void unregisterDevice(String deviceId) throws IncentivioException {
        if (gcmDeviceUnregisterListener == null) {
            throw new IncentivioException(1002, "GCMDeviceUnregisterListener is null", "gcmDeviceUnregisterListener is not set.");
        }
        // Listening starts before the intent service is launched, so its reply broadcast is
        // already being watched for.
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceUnregisterBroadcastReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_DEVICE_UNREGISTER));
        Intent intent = new Intent(this, DeviceManagerIntentService.class);
        // The unregister action both selects the operation in the intent service and names the
        // reply the filter accepts.
        intent.putExtra("request_tag", Constants.BROADCAST_ACTION_DEVICE_UNREGISTER);
        intent.putExtra(DeviceManagerIntentService.EXTRA_DEVICE_ID, deviceId);
        startService(intent);
    }
}
