/*
 * Builds one header set and one URL variable map per request: client id, plus a user id taken from
 * the SDK account id. It then branches on the tag. The detail tag does a GET with a language
 * header and returns the parsed offer. The status and redeem tags share one path that posts the
 * intent's offer parcelable as JSON and reports only the HTTP status. A tag that matches neither
 * branch gets a reply with no data and no error flag, and every request ends in a single
 * broadcast.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one distributed offer, changes an offer's status (READ, SAVED, DELETED) and redeems an
 * offer on the worker thread. Each request is answered with exactly one local broadcast whose
 * action is the request tag.
 */
public class DistributedOfferIntentService extends IntentService {

    /**
     * Tag that makes the service GET one distributed offer and return it under OFFER_RESPONSE_KEY.
     */
    public static final String ACTION_OFFER_DETAIL =
            "com.ce.sdk.core.services.offers.DistributedOfferIntentService.offer_detail";
    /**
     * Shares its value with the SDK-wide broadcast constant, so receivers registered for that
     * constant get these replies.
     */
    public static final String ACTION_OFFER_STATUS = Constants.BROADCAST_ACTION_OFFER_STATUS_UPDATE;
    public static final String ACTION_OFFER_REDEEM =
            "com.ce.sdk.core.services.offers.DistributedOfferIntentService.offer_redeem";

    /**
     * Carries a DistributedOfferResponse, or null when the body is empty.
     */
    public static final String OFFER_RESPONSE_KEY = "offer_response";
    /**
     * Carries an OfferStatusUpdateResponse holding only the status code; the response body is not
     * parsed.
     */
    public static final String OFFER_STATUS_RESPONSE_KEY = "offer_status_response";

    /**
     * Filled from the map by placeholder name: clientId, userId and distributedOfferId.
     */
    public static final String DISTRIBUTED_OFFER_URL =
            "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers/{distributedOfferId}";
    /**
     * Uses only clientId; the userId variable in the shared map is ignored during expansion.
     */
    public static final String REDEEM_OFFER_URL = "/incentivio-offers-api/clients/{clientId}/distributedoffers/redeem";

    private static final String TAG = DistributedOfferIntentService.class.getSimpleName();

    public DistributedOfferIntentService() {
        super("DistributedOfferIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Distributed Offer Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put(Constants.KEY_CLIENT_ID, sdkContext.getClientId());
        // The user id comes from the SDK context's account id, not from the intent.
        urlVariables.put(Constants.KEY_USER_ID, sdkContext.getAccountID());
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            // JSON content type is set for every request, including the bodiless detail GET.
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            if (ACTION_OFFER_DETAIL.equals(requestTag)) {
                // The same extra carries a DistributedOfferRequest here, and the raw POST body for
                // status and redeem.
                DistributedOfferRequest request = intent.getParcelableExtra(Constants.EXTRA_OFFERS);
                urlVariables.put(Constants.KEY_DISTRIBUTED_OFFER_ID, request.getDistributedOfferId());
                // The language code travels as a header, not as a URL variable.
                httpHeaders.add(Constants.KEY_LANGUAGE_CODE_MIN_MAX, request.getLanguageCode());
                DistributedOfferResponse response = restTemplate.exchange(sdkContext.getBaseUrl() + DISTRIBUTED_OFFER_URL,
                        HttpMethod.GET, new HttpEntity<>(null, httpHeaders), DistributedOfferResponse.class,
                        urlVariables).getBody();
                Log.d(TAG, "Offer response : " + response);
                resultIntent.putExtra(OFFER_RESPONSE_KEY, response);
            } else if (ACTION_OFFER_STATUS.equals(requestTag) || ACTION_OFFER_REDEEM.equals(requestTag)) {
                // Only the URL differs between status and redeem; body, headers and reply handling
                // are shared.
                String url = ACTION_OFFER_STATUS.equals(requestTag) ? Constants.UPDATE_OFFER_STATUS_URL : REDEEM_OFFER_URL;
                // The parcelable from the intent is written as the JSON body by the template's
                // message converters.
                ResponseEntity<String> response = restTemplate.exchange(sdkContext.getBaseUrl() + url, HttpMethod.POST,
                        new HttpEntity<>(intent.getParcelableExtra(Constants.EXTRA_OFFERS), httpHeaders), String.class,
                        urlVariables);
                Log.d(TAG, "Offer status response : " + response.getStatusCode());
                OfferStatusUpdateResponse statusResponse = new OfferStatusUpdateResponse();
                // Stores the int status, for example 200, so receivers can tell success without a
                // parsed body.
                statusResponse.setStatusCode(response.getStatusCodeValue());
                resultIntent.putExtra(OFFER_STATUS_RESPONSE_KEY, statusResponse);
            }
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
        // Sent after the try, so success, a backend error and an unexpected exception each produce
        // exactly one reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
