/*
 * Posts the parcelable under EXTRA_REQUEST to one of two endpoints under the base URL, without the
 * API name. The request tag picks the endpoint and is also the reply's action. Fetching
 * recommendations puts the parsed RecommendationResponse in the reply. Sending recommendations
 * puts only a 2xx flag in it. Failures become the is_error, incentivio_code and incentivio_message
 * extras.
 */
package com.ce.sdk.core.services.recommendations;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.util.Collections;

/**
 * Asks the backend for items to recommend for an order, and tells it what was ordered after them,
 * on the worker thread. Each request is answered with one local broadcast whose action is the
 * request tag.
 */
public class RecommendationsIntentService extends IntentService {

    /**
     * Compared with "request_tag"; it leads to a POST whose parsed body goes under
     * RECOMMENDATION_RESPONSE_KEY.
     */
    public static final String ACTION_GET_RECOMMENDATIONS =
            "com.ce.sdk.core.services.recommendations.RecommendationsIntentService.get_recommendations";
    /**
     * Compared with "request_tag"; it leads to a POST that yields only the RECOMMENDATION_SENT_KEY
     * flag.
     */
    public static final String ACTION_SEND_RECOMMENDATIONS =
            "com.ce.sdk.core.services.recommendations.RecommendationsIntentService.send_recommendations";

    /**
     * The same extra serves both actions and is read as a plain Parcelable, so its type is not
     * checked here.
     */
    public static final String EXTRA_REQUEST = "recommendation_request";
    public static final String RECOMMENDATION_RESPONSE_KEY = "recommendation_response";
    /**
     * Boolean: true only when the send call's status is 2xx.
     */
    public static final String RECOMMENDATION_SENT_KEY = "recommendation_sent";

    private static final String TAG = RecommendationsIntentService.class.getSimpleName();

    public RecommendationsIntentService() {
        super("RecommendationsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Recommendations Intent Service Started : " + requestTag);
        // A tag that matches neither action still yields a reply with this action and no extras.
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            // Built once before the branches and shared by both; a missing extra gives a null
            // body.
            HttpEntity<Object> entity = new HttpEntity<>(intent.getParcelableExtra(EXTRA_REQUEST), httpHeaders);
            if (ACTION_GET_RECOMMENDATIONS.equals(requestTag)) {
                // Fetching also uses POST, since the order details travel in the body.
                ResponseEntity<RecommendationResponse> response = restTemplate.exchange(sdkContext.getBaseUrl()
                        + Constants.GET_RECOMMENDATIONS_URL, HttpMethod.POST, entity, RecommendationResponse.class);
                Log.d(TAG, "Recommendations response : " + response.getStatusCode());
                resultIntent.putExtra(RECOMMENDATION_RESPONSE_KEY, response.getBody());
            } else if (ACTION_SEND_RECOMMENDATIONS.equals(requestTag)) {
                // The body is read as a String only so that the status can be checked.
                ResponseEntity<String> response = restTemplate.exchange(sdkContext.getBaseUrl()
                        + Constants.SEND_RECOMMENDATIONS_URL, HttpMethod.POST, entity, String.class);
                Log.d(TAG, "Send recommendations response : " + response.getStatusCode());
                resultIntent.putExtra(RECOMMENDATION_SENT_KEY, response.getStatusCode().is2xxSuccessful());
            }
        } catch (IncentivioRestClientException ex) {
            // The backend code and message are passed on under the error extras.
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            // Any other failure gets the fixed code "Exception Occurred." and the exception
            // message, which can be null.
            Log.d(TAG, "Exception : " + ex.getMessage());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        // Outside the try, so a reply goes out after success or failure alike.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
