/*
 * Fetches a page of stores near a location on the IntentService worker thread and reports the
 * outcome as a local broadcast. A caller starts the service with a StoresRequest parcel under
 * EXTRA_STORES and an optional caller name. onHandleIntent turns the request's paging, radius,
 * coordinates and catering flag into URL variables, issues an authenticated GET with a CLIENTID
 * header, and fills one result intent with either the StoresResponse or error extras. Each handled
 * intent sends exactly one broadcast, whether the request is absent, the call fails or it
 * succeeds.
 */
package com.ce.sdk.core.services.stores;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class StoresIntentService extends IntentService {
    /**
     * Action of the single result broadcast; receivers registered for it get both successes and
     * failures, told apart by the is_error extra.
     */
    public static final String BROADCAST_ACTION_STORES_NEAR_LOCATION =
            "com.incentivio.sdk.core.stores.stores_near_location";

    public static final String EXTRA_STORES = "stores_request_object";
    /**
     * Copied unchanged from the incoming intent to the result, so several listeners on the same
     * action can tell which broadcast answers their request; it is null if the caller set none.
     */
    public static final String EXTRA_CALLER_NAME = "stores_request_caller";

    public static final String STORE_RESPONSE_KEY = "stores_response";

    /**
     * RestTemplate fills each {name} placeholder from the variables map built in onHandleIntent,
     * so the map keys must match these names exactly, including isCatering even though the query
     * parameter is spelled iscatering.
     */
    public static final String STORES_URL = "/stores?count={count}&latitude={latitude}" +
            "&longitude={longitude}&page={page}&radius={radius}&iscatering={isCatering}";

    private static final String TAG = StoresIntentService.class.getSimpleName();


    /**
     * Android instantiates the service through this no-argument constructor; the name passed up
     * becomes the worker thread's name.
     */
    public StoresIntentService() {
        super("StoresIntentService");
    }

    public StoresIntentService(String name) {
        super(name);
    }

    /**
     * IntentService runs this for one intent at a time off the main thread, so the blocking REST
     * call below is allowed here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Stores Intent Service Started");
        Intent resultIntent = new Intent().setAction
                (BROADCAST_ACTION_STORES_NEAR_LOCATION);
        resultIntent.putExtra(EXTRA_CALLER_NAME, intent.getStringExtra(EXTRA_CALLER_NAME));
        StoresRequest request = intent.getParcelableExtra(EXTRA_STORES);
        if (request != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            // The base URL and API name are joined with no separator added, so any slash between
            // them must already be in the configured values; STORES_URL supplies its own leading
            // slash.
            String storesUrl = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() + STORES_URL;
            Map<String, Object> urlVariables = new HashMap<>();
            try {
                // Paging and location are dereferenced without checks, so a request missing either
                // throws here and is reported with the same error extras as a failed call.
                urlVariables.put("count", request.getPaging().getCount());
                urlVariables.put("page", request.getPaging().getCurrentPage());
                urlVariables.put("radius", request.getRadius());
                urlVariables.put("latitude", request.getLocation().getLatitude());
                urlVariables.put("longitude", request.getLocation().getLongitude());
                urlVariables.put("isCatering", request.isCatering());

                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                httpHeaders.add("CLIENTID",SDKContext.getContextInstance().getClientId());
                // No body is sent; the entity only carries the Accept and CLIENTID headers into
                // exchange.
                HttpEntity<Object> entity = new HttpEntity<>(null, httpHeaders);
                ResponseEntity<StoresResponse> response = restTemplate.
                        exchange(storesUrl, HttpMethod.GET, entity, StoresResponse.class, urlVariables);
                Log.d(TAG, "Stores response entity : " + response);
                StoresResponse entityBody = response.getBody();
                Log.d(TAG, "Stores response : " + entityBody);
                // A null body is still stored under this key, so receivers must check the value
                // and not only the absence of is_error.
                resultIntent.putExtra(STORE_RESPONSE_KEY, entityBody);
            } catch (IncentivioRestClientException ex) {
                // Handled before the generic catch so the server's own code and message reach the
                // receiver instead of the exception text.
                Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                resultIntent.putExtra("is_error", true);
                resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
            } catch (Exception ex) {
                Log.d(TAG, "Exception : " + ex.getMessage());
                resultIntent.putExtra("is_error", true);
                // Any other failure is tagged with this fixed code string and carries the
                // exception message, which may be null.
                resultIntent.putExtra("incentivio_code", "Exception Occurred.");
                resultIntent.putExtra("incentivio_message", ex.getMessage());
            }
        } else {
            // A null StoresRequest skips the network call but still yields an error broadcast, so
            // listeners are not left waiting.
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Empty Request.");
            resultIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }
        // Reached on every path, after exactly one branch has filled the extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
