/*
 * Picks the register or unregister call by the request_tag extra. The register tag from Constants
 * sends the Parcelable DeviceRegisterRequest as a JSON body with PUT; every other tag sends DELETE
 * for the device id given as a string extra. Both calls use the authenticated RestTemplate and URI
 * variables holding the client, account and device ids. The answer reports success as a boolean
 * rather than carrying a response body.
 */
package com.ce.sdk.core.services.devicemanager;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device of the signed-in user for push messages (PUT) and unregisters it (DELETE)
 * on the worker thread, answering with one local broadcast whose action is the request tag.
 */
public class DeviceManagerIntentService extends IntentService {

    /**
     * String extra naming the device to unregister; the register path takes the id from the
     * request object instead.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    /**
     * Boolean result extra, true when the status code is in the 2xx range.
     */
    public static final String EXTRA_DEVICE_RESPONSE = "device_response";

    private static final String TAG = DeviceManagerIntentService.class.getSimpleName();

    public DeviceManagerIntentService() {
        super("DeviceManagerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Device Manager Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put(Constants.KEY_CLIENT_ID, sdkContext.getClientId());
        urlVariables.put(Constants.KEY_USER_ID, sdkContext.getAccountID());
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            ResponseEntity<String> response;
            // Only the exact register tag means PUT; any other tag, including null, falls through
            // to the DELETE branch.
            if (Constants.BROADCAST_ACTION_DEVICE_REGISTER.equals(requestTag)) {
                DeviceRegisterRequest request = intent.getParcelableExtra(Constants.EXTRA_DEVICE_REGISTER);
                // The device id from the request fills the KEY_DEVICE_ID variable of
                // DEVICE_REGISTER_URL.
                urlVariables.put(Constants.KEY_DEVICE_ID, request.getDeviceId());
                response = RestTemplateFactory.getAuthRestTemplate().exchange(
                        sdkContext.getBaseUrl() + Constants.DEVICE_REGISTER_URL, HttpMethod.PUT,
                        new HttpEntity<>(request, httpHeaders), String.class, urlVariables);
            } else {
                // The DELETE carries no body, so this URI variable is the only place the device is
                // named.
                urlVariables.put(Constants.KEY_DEVICE_ID, intent.getStringExtra(EXTRA_DEVICE_ID));
                response = RestTemplateFactory.getAuthRestTemplate().exchange(
                        sdkContext.getBaseUrl() + Constants.DEVICE_UNREGISTER_URL, HttpMethod.DELETE,
                        new HttpEntity<>(null, httpHeaders), String.class, urlVariables);
            }
            Log.d(TAG, "Device response : " + response.getStatusCode());
            // A response that reaches this line with a status outside 2xx, such as a 3xx, stores
            // false here and sets no error extras.
            resultIntent.putExtra(EXTRA_DEVICE_RESPONSE, response.getStatusCode().is2xxSuccessful());
        } catch (IncentivioRestClientException ex) {
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.getMessage());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        // Sent whether or not the call worked, with the request tag as its action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
