/*
 * Fetches the out-of-stock items of one store with a GET to the base URL plus the API name plus
 * OUT_OF_STOCK_URL. The store id from the intent fills the {store_id} placeholder. The reply
 * always uses BROADCAST_ACTION_OUT_OF_STOCK and carries the parsed OutOfStockResponse or the error
 * extras. A missing store id skips the network call and gives an "Empty Request." error.
 */
package com.ce.sdk.core.services.stores;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.OutOfStockResponse;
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
 * Fetches the out-of-stock item ids of a store on the worker thread and always answers with one
 * local broadcast.
 */
public class OutOfStockIntentService extends IntentService {

    /**
     * The fixed action of every reply; no request tag is read.
     */
    public static final String BROADCAST_ACTION_OUT_OF_STOCK = "com.ce.sdk.core.services.stores.out_of_stock";
    /**
     * The store id is required; without it the reply is an error and no call is made.
     */
    public static final String EXTRA_STORE_ID = "out_of_stock_store_id";
    public static final String OUT_OF_STOCK_RESPONSE_KEY = "out_of_stock_response";

    /**
     * {store_id} is expanded from the one-entry map keyed by Constants.KEY_STORE_ID.
     */
    public static final String OUT_OF_STOCK_URL = "/stores/{store_id}/outofstockitems";

    private static final String TAG = OutOfStockIntentService.class.getSimpleName();

    public OutOfStockIntentService() {
        super("OutOfStockIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Out Of Stock Intent Service Started");
        Intent resultIntent = new Intent().setAction(BROADCAST_ACTION_OUT_OF_STOCK);
        String storeId = intent.getStringExtra(EXTRA_STORE_ID);
        // Only null is rejected; an empty string still goes to the server and yields an empty path
        // segment.
        if (storeId != null) {
            try {
                RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
                String url = SDKContext.getContextInstance().getBaseUrl()
                        + SDKContext.getContextInstance().getBaseApiName() + OUT_OF_STOCK_URL;
                HttpHeaders httpHeaders = new HttpHeaders();
                // No Content-Type is set, since the GET sends no body.
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, SDKContext.getContextInstance().getClientId());
                // The single-entry map supplies the only URL variable this path needs.
                ResponseEntity<OutOfStockResponse> response = restTemplate.exchange(url, HttpMethod.GET,
                        new HttpEntity<>(null, httpHeaders), OutOfStockResponse.class,
                        Collections.singletonMap(Constants.KEY_STORE_ID, storeId));
                Log.d(TAG, "Out of stock response : " + response.getStatusCode());
                // The body can be null when the backend returns none.
                resultIntent.putExtra(OUT_OF_STOCK_RESPONSE_KEY, response.getBody());
            } catch (IncentivioRestClientException ex) {
                // The backend code and message become the error extras.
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
        } else {
            // The same error keys as the network failures, so receivers handle both cases alike.
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Empty Request.");
            resultIntent.putExtra("incentivio_message", "Store id is empty");
        }
        // Reached on every path, including the missing-id case, so each intent gets exactly one
        // reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
