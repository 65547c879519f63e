/*
 * Dispatches on the request_tag extra. The detail tag makes a GET for one message, with its id as
 * a URI variable and its language as a header; the status tag POSTs a
 * DistributedMessageStatusUpdateRequest as JSON. Both calls use the authenticated RestTemplate and
 * one map of URI variables holding the client, user and merchant ids. For a status change, the
 * response body is ignored and only the HTTP status code is passed back, wrapped in a
 * MessageStatusUpdateResponse. A tag matching neither action sends no request and broadcasts an
 * intent with no extras.
 */
package com.ce.sdk.core.services.message;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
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
 * Loads one distributed message and changes a message's status (READ, DELETED) on the worker
 * thread. Each request is answered with exactly one local broadcast whose action is the request
 * tag.
 */
public class DistributedMessageIntentService extends IntentService {

    /**
     * Aliases of the Constants broadcast actions: the caller sends these as request_tag and
     * listens for the same action.
     */
    public static final String ACTION_MESSAGE_DETAIL = Constants.BROADCAST_ACTION_MESSAGE_DETAIL;
    public static final String ACTION_MESSAGE_STATUS = Constants.BROADCAST_ACTION_MESSAGES_STATUS;

    /**
     * Both branches read their request from this one key: a DistributedMessageRequest for details
     * and a DistributedMessageStatusUpdateRequest for status changes.
     */
    public static final String EXTRA_MESSAGE_REQUEST = "message_request";
    public static final String MESSAGE_RESPONSE_KEY = "message_response";
    /**
     * Holds a MessageStatusUpdateResponse with only the status code set.
     */
    public static final String MESSAGE_STATUS_RESPONSE_KEY = "message_status_response";

    private static final String TAG = DistributedMessageIntentService.class.getSimpleName();

    public DistributedMessageIntentService() {
        super("DistributedMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Distributed Message Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put(Constants.KEY_CLIENT_ID, sdkContext.getClientId());
        urlVariables.put(Constants.KEY_USER_ID, sdkContext.getAccountID());
        // The brand is the merchant of its own messages.
        urlVariables.put("merchantId", sdkContext.getClientId());
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            // The content type is set for both branches, though only the status POST has a body.
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            if (ACTION_MESSAGE_DETAIL.equals(requestTag)) {
                DistributedMessageRequest request = intent.getParcelableExtra(EXTRA_MESSAGE_REQUEST);
                // If the request extra is missing, this line throws, and the generic exception
                // branch reports it.
                urlVariables.put("messageId", request.getDistributedMessageId());
                // The language goes in a header rather than the URL, and it is added only in this
                // branch, so the status POST is sent without it.
                httpHeaders.add(Constants.KEY_LANGUAGE_CODE_MIN_MAX, request.getLanguageCode());
                DistributedMessageResponse response = restTemplate.exchange(sdkContext.getBaseUrl() + Constants.MESSAGE_DETAIL_URL,
                        HttpMethod.GET, new HttpEntity<>(null, httpHeaders), DistributedMessageResponse.class,
                        urlVariables).getBody();
                Log.d(TAG, "Message response : " + response);
                resultIntent.putExtra(MESSAGE_RESPONSE_KEY, response);
            } else if (ACTION_MESSAGE_STATUS.equals(requestTag)) {
                DistributedMessageStatusUpdateRequest request = intent.getParcelableExtra(EXTRA_MESSAGE_REQUEST);
                ResponseEntity<String> response = restTemplate.exchange(sdkContext.getBaseUrl() + Constants.MESSAGE_STATUS_UPDATE_URL,
                        HttpMethod.POST, new HttpEntity<>(request, httpHeaders), String.class, urlVariables);
                Log.d(TAG, "Message status response : " + response.getStatusCode());
                MessageStatusUpdateResponse statusResponse = new MessageStatusUpdateResponse();
                // getStatusCodeValue gives the numeric code, for example 204 for a no-content
                // reply; any response body is dropped.
                statusResponse.setStatusCode(response.getStatusCodeValue());
                resultIntent.putExtra(MESSAGE_STATUS_RESPONSE_KEY, statusResponse);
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
        // Sent with the request tag as its action, so a receiver can tell detail answers from
        // status answers.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
