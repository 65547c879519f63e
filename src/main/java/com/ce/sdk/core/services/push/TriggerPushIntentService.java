/*
 * Posts the TriggerPushRequest from the intent to the base URL plus SEND_PUSH_URL, with no API
 * name, through the authenticated RestTemplate. It replies under the fixed action
 * BROADCAST_ACTION_SEND_PUSH with either a 2xx flag or the error extras, and reads no request tag.
 */
package com.ce.sdk.core.services.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.push.TriggerPushRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.util.Collections;

/**
 * Asks the backend to send a test push message to a registered device, on the worker thread,
 * and answers with one local broadcast.
 */
public class TriggerPushIntentService extends IntentService {

    /**
     * The parcelable TriggerPushRequest that is posted as the JSON body.
     */
    public static final String EXTRA_TRIGGER_PUSH_REQUEST = "trigger_push_request";
    /**
     * Boolean reply extra: true only when the status is 2xx.
     */
    public static final String EXTRA_TRIGGER_PUSH_RESPONSE = "trigger_push_response";

    private static final String TAG = TriggerPushIntentService.class.getSimpleName();

    public TriggerPushIntentService() {
        super("TriggerPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Trigger Push Intent Service Started");
        // The action is fixed, so every caller's reply arrives on the same action whatever it
        // sent.
        Intent resultIntent = new Intent().setAction(Constants.BROADCAST_ACTION_SEND_PUSH);
        SDKContext sdkContext = SDKContext.getContextInstance();
        TriggerPushRequest request = intent.getParcelableExtra(EXTRA_TRIGGER_PUSH_REQUEST);
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            // No URL variables are passed, so SEND_PUSH_URL is used as it stands after the base
            // URL.
            ResponseEntity<String> response = RestTemplateFactory.getAuthRestTemplate().exchange(
                    sdkContext.getBaseUrl() + Constants.SEND_PUSH_URL, HttpMethod.POST,
                    new HttpEntity<>(request, httpHeaders), String.class);
            Log.d(TAG, "Trigger push response : " + response.getStatusCode());
            // The body is read as a String only for its status; for example 200 gives true.
            resultIntent.putExtra(EXTRA_TRIGGER_PUSH_RESPONSE, response.getStatusCode().is2xxSuccessful());
        } catch (IncentivioRestClientException ex) {
            // The backend code and message become the error extras in place of the success flag.
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            // Any other failure gets the fixed code "Exception Occurred." and the exception
            // message.
            Log.d(TAG, "Exception : " + ex.getMessage());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        // Sent after success or failure alike, so each intent gets one reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
