/*
 * Builds a GET for the client's configuration from the base URL held by SDKContext and sends it
 * through the plain RestTemplate from RestTemplateFactory. Either the body or the caught exception
 * is turned into extras on one result intent, which is broadcast after the try block ends. The
 * incoming intent carries nothing this method reads.
 */
package com.ce.sdk.core.services.appconfig;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.util.Collections;

/**
 * Fetches the client's app configuration on the worker thread and answers with exactly one local
 * broadcast ({@link Constants#BROADCAST_ACTION_APP_CONFIG}): the configuration under
 * {@link #APP_CONFIG_RESPONSE_KEY}, or the error extras.
 */
public class AppConfigIntentService extends IntentService {

    public static final String APP_CONFIG_RESPONSE_KEY = "app_config_response";

    private static final String TAG = AppConfigIntentService.class.getSimpleName();

    public AppConfigIntentService() {
        super("AppConfigIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "App Config Intent Service Started");
        // The result intent is built before the request, so the success branch and both error
        // branches fill the same object and the final broadcast sends whatever they put in it.
        Intent resultIntent = new Intent().setAction(Constants.BROADCAST_ACTION_APP_CONFIG);
        SDKContext sdkContext = SDKContext.getContextInstance();
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // The client id goes out twice: as this header, and as the KEY_CLIENT_ID URI variable that
        // the singleton map passed to exchange expands into APP_CONFIG_URL.
        httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
        try {
            // Read before sign-in too, so without the bearer header.
            ResponseEntity<AppConfigResponse> response = RestTemplateFactory.getRestTemplate().exchange(
                    sdkContext.getBaseUrl() + Constants.APP_CONFIG_URL, HttpMethod.GET, new HttpEntity<>(null, httpHeaders),
                    AppConfigResponse.class, Collections.singletonMap(Constants.KEY_CLIENT_ID, sdkContext.getClientId()));
            Log.d(TAG, "Response : " + response.getStatusCode());
            // The body is stored as an extra, so AppConfigResponse must match a putExtra overload
            // (Parcelable or Serializable). A 2xx answer with no body stores a null under the key.
            resultIntent.putExtra(APP_CONFIG_RESPONSE_KEY, response.getBody());
        } catch (IncentivioRestClientException ex) {
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            // Failures raised as IncentivioRestClientException keep the backend's own code and
            // message under these keys.
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.getMessage());
            // Any other exception thrown inside the try, such as one from the connection or from
            // reading the body, gets the fixed code "Exception Occurred."; the message extra may
            // be null.
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        // LocalBroadcastManager delivers only inside this process, to receivers registered for the
        // config action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
