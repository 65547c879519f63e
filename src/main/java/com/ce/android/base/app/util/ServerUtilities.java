/*
 * Registers and unregisters this device's push registration ID with the backend through the SDK
 * device services held by ServiceConnectionsHolder. register stores the registration ID and a
 * unique device ID in the private "DeviceIdStore" preferences before contacting the server, and
 * unregister reads that unique ID back so it targets the same device entry. Server results arrive
 * later through listeners that set or clear the "gcmRegisteredWithServer" preference. register's
 * return value only says whether the request went out without an exception.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;

public final class ServerUtilities {

    private static final String TAG = ServerUtilities.class.getSimpleName();

    /**
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");

        // Computed here and stored below, so a later unregister uses this same value.
        String uniqueDeviceId = CommonUtils.getUniqueDeviceID(context);

        // Persisting the deviceID and uniqueDeviceID so that it can be used during un-register.
        SharedPreferences prefs = context.getSharedPreferences("DeviceIdStore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("deviceId", regId);
        editor.putString("deviceUniqueId", uniqueDeviceId);
        // commit writes synchronously, so the values are saved before the request starts; they are
        // written even when no register service is available.
        editor.commit();

        Log.d(TAG, "Device Id : [" + regId + "] Device Unique Id : [" + uniqueDeviceId + "]");

        GCMDeviceRegisterService gcmDeviceService = ServiceConnectionsHolder.getInstance()
                .getGcmDeviceRegisterService();
        // The holder may have no service; then nothing is sent and false is returned.
        if (gcmDeviceService != null) {
            gcmDeviceService
                    .setGCMDeviceRegisterListener(new GCMDeviceRegisterListener() {
                        public void onRegisterDeviceSuccess() {
                            Log.v(TAG, "Device registered on the server.");
                            // Only this callback marks the device as registered; an error leaves
                            // the flag as it was.
                            CommonUtils.saveBooleanPreference(context,
                                    "gcmRegisteredWithServer", true);
                        }

                        public void onRegisterError(
                                IncentivioException exception) {
                            Log.v(TAG, "Failed to register on the server");
                        }
                    });
            DeviceRegisterRequest deviceRegisterRequest = new DeviceRegisterRequest(
                    "android", uniqueDeviceId);
            try {
                gcmDeviceService.registerDevice(deviceRegisterRequest, regId);
                // True means registerDevice returned without throwing, not that the server
                // accepted it; acceptance is reported through the listener above.
                return true;
            } catch (IncentivioException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;

    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId) {
        Log.i(TAG, "un-registering device (regId = " + regId + ")");

        // Fetching the device ID and uniqueDeviceID from the persistence which was saved during register.
        SharedPreferences prefs = context.getSharedPreferences("DeviceIdStore", Context.MODE_PRIVATE);
        // deviceId is only logged; the unregister call uses only the unique ID.
        final String deviceId = prefs.getString("deviceId", null);
        final String uniqueDeviceId = prefs.getString("deviceUniqueId", null);
        Log.d(TAG, "Device Id : [" + deviceId + "] Device Unique Id : [" + uniqueDeviceId + "]");

        GCMDeviceUnregisterService gcmDeviceUnregService = ServiceConnectionsHolder.getInstance()
                .getGcmDeviceUnregisterService();
        if (gcmDeviceUnregService != null) {
            gcmDeviceUnregService
                    .setGCMDeviceUnregisterListener(new GCMDeviceUnregisterListener() {

                        public void onUnregisterDeviceSuccess() {
                            Log.v(TAG, "Device unregistered from the server.");
                            CommonUtils.saveBooleanPreference(context,
                                    "gcmRegisteredWithServer", false);
                        }

                        public void onUnregisterError(
                                IncentivioException exception) {
                            Log.v(TAG, "Device not unregistered from the server.");
                        }
                    });
            try {
                // When no unique ID was stored, a freshly computed one is used instead.
                gcmDeviceUnregService.unregisterDevice(((uniqueDeviceId == null) ? CommonUtils.getUniqueDeviceID(context) : uniqueDeviceId));
            } catch (IncentivioException e) {
                // A failed send is logged and swallowed; the caller gets no signal and the
                // registered flag keeps its value.
                e.printStackTrace();
            }
        }
    }

}
