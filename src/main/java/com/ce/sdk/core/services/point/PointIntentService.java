/*
 * Fetches loyalty data for the account held by SDKContext. The request tag selects balance,
 * summary, one page of history, or setting the loyalty card. Every URL is the base URL plus the
 * API name plus a path templated with {userId}, which is filled from the account ID; history also
 * fills {count} and {page} from the request's paging. The GET calls share one entity with no body,
 * and the card call sends the parcelable request as a PUT body. The parsed body goes under
 * POINT_RESPONSE_KEY, and failures become the is_error, incentivio_code and incentivio_message
 * extras.
 */
package com.ce.sdk.core.services.point;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the signed-in user's point balance, point summary and a page of point history, and links
 * a loyalty card, on the worker thread. Each request is answered with exactly one local broadcast
 * whose action is the request tag.
 */
public class PointIntentService extends IntentService {

    /**
     * Each action is compared with "request_tag" and reused as the reply's action.
     */
    public static final String ACTION_POINT_BALANCE = "com.ce.sdk.core.services.point.PointIntentService.point_balance";
    public static final String ACTION_POINT_SUMMARY = "com.ce.sdk.core.services.point.PointIntentService.point_summary";
    public static final String ACTION_POINT_HISTORY = "com.ce.sdk.core.services.point.PointIntentService.point_history";
    public static final String ACTION_LOYALTY_CARD_ID = "com.ce.sdk.core.services.point.PointIntentService.loyalty_card_id";

    /**
     * Holds a PointHistoryRequest for history and a PointLoyaltyCardIdRequest for the card;
     * balance and summary read nothing from it.
     */
    public static final String EXTRA_POINT_REQUEST = "point_request";
    /**
     * Holds whichever response type matches the action: balance, summary, history or
     * PointExternalIDResponse.
     */
    public static final String POINT_RESPONSE_KEY = "point_response";

    /**
     * Under the API prefix; history pages count from 0.
     */
    public static final String POINT_BALANCE_URL = "/users/{userId}/loyalty/balance";
    public static final String POINT_SUMMARY_URL = "/users/{userId}/loyalty/summary";
    /**
     * For example, count 20 and page 0 give ".../users/{userId}/loyalty/history?count=20&page=0"
     * before {userId} is filled.
     */
    public static final String POINT_HISTORY_URL = "/users/{userId}/loyalty/history?count={count}&page={page}";
    /**
     * Sent as a PUT with the loyalty card request as body.
     */
    public static final String LOYALTY_CARD_ID_URL = "/users/{userId}/loyalty/card";

    private static final String TAG = PointIntentService.class.getSimpleName();

    public PointIntentService() {
        super("PointIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Point Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        // Every path here hangs off the API name, unlike the calls that use the base URL alone.
        String baseUrl = sdkContext.getBaseUrl() + sdkContext.getBaseApiName();
        Map<String, Object> urlVariables = new HashMap<>();
        // Filled for every branch, since each path carries {userId}.
        urlVariables.put(Constants.KEY_USER_ID, sdkContext.getAccountID());
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            // Set even for the GET calls, which send no body.
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            // A single body-less entity serves the balance, summary and history GETs.
            HttpEntity<Object> entity = new HttpEntity<>(null, httpHeaders);
            if (ACTION_POINT_BALANCE.equals(requestTag)) {
                resultIntent.putExtra(POINT_RESPONSE_KEY, restTemplate.exchange(baseUrl + POINT_BALANCE_URL,
                        HttpMethod.GET, entity, PointBalanceResponse.class, urlVariables).getBody());
            } else if (ACTION_POINT_SUMMARY.equals(requestTag)) {
                resultIntent.putExtra(POINT_RESPONSE_KEY, restTemplate.exchange(baseUrl + POINT_SUMMARY_URL,
                        HttpMethod.GET, entity, PointSummaryResponse.class, urlVariables).getBody());
            } else if (ACTION_POINT_HISTORY.equals(requestTag)) {
                // A missing extra leaves this null, and the paging read throws; the generic catch
                // then turns that into an error reply.
                PointHistoryRequest request = intent.getParcelableExtra(EXTRA_POINT_REQUEST);
                urlVariables.put(Constants.KEY_COUNT, request.getPaging().getCount());
                urlVariables.put(Constants.KEY_PAGE, request.getPaging().getCurrentPage());
                resultIntent.putExtra(POINT_RESPONSE_KEY, restTemplate.exchange(baseUrl + POINT_HISTORY_URL,
                        HttpMethod.GET, entity, PointHistoryResponse.class, urlVariables).getBody());
            } else if (ACTION_LOYALTY_CARD_ID.equals(requestTag)) {
                PointLoyaltyCardIdRequest request = intent.getParcelableExtra(EXTRA_POINT_REQUEST);
                // Builds a new entity from the same headers so that the request goes as the JSON
                // body.
                resultIntent.putExtra(POINT_RESPONSE_KEY, restTemplate.exchange(baseUrl + LOYALTY_CARD_ID_URL,
                        HttpMethod.PUT, new HttpEntity<>(request, httpHeaders), PointExternalIDResponse.class,
                        urlVariables).getBody());
            }
            // For a tag that matches no branch, no extras have been put, and nothing is sent under
            // the response key.
            Log.d(TAG, "Point response : " + resultIntent.getExtras());
        } catch (IncentivioRestClientException ex) {
            // The backend code and message are passed on unchanged under the error extras.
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
        // Sent after both the success path and the error paths, so every intent gets exactly one
        // reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
