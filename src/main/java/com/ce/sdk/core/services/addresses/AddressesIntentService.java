/*
 * Handles one intent at a time on the IntentService worker thread. The request_tag extra selects
 * the call, and the address endpoints are built from SDKContext's base URL, API name, client id
 * and account id. Listing returns the parsed AddressListResponse. Adding and editing return
 * whether the status was 2xx, and deleting does the same with the address_id extra. Any exception
 * turns into is_error plus a code and a message. All of these outcomes end in the same local
 * broadcast.
 */
package com.ce.sdk.core.services.addresses;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.addresses.AddEditAddressRequest;
import com.ce.sdk.domain.addresses.AddressListResponse;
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
 * Lists, adds, edits and deletes the signed-in user's delivery addresses on the worker thread and
 * answers each request with exactly one local broadcast whose action is the request tag.
 */
public class AddressesIntentService extends IntentService {

    public static final String ACTION_GET_ADDRESS_LIST =
            "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list";
    public static final String ACTION_NEW_ADDRESS =
            "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address";
    public static final String ACTION_EDIT_ADDRESS =
            "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address";
    public static final String ACTION_DELETE_ADDRESS =
            "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address";

    /**
     * The user's addresses; {address_id} is added for delete.
     */
    public static final String ADDRESSES_URL = "/users/{userId}/addresses";
    public static final String ADDRESS_URL = "/users/{userId}/addresses/{address_id}";

    private static final String TAG = AddressesIntentService.class.getSimpleName();

    public AddressesIntentService() {
        super("AddressesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The tag picks the operation and becomes the action of the result broadcast, so callers
        // listen for the same action they sent.
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Addresses Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        // Every URL is the base URL, then the API name, then one of the path templates above.
        String baseUrl = sdkContext.getBaseUrl() + sdkContext.getBaseApiName();
        Map<String, Object> urlVariables = new HashMap<>();
        // Fills the user placeholder of both templates with the signed-in account id from
        // SDKContext. RestTemplate expands the map by name, and clearAuthenticationSession sets
        // this id to null.
        urlVariables.put(Constants.KEY_USER_ID, sdkContext.getAccountID());
        try {
            // Created inside the try, so a failure here is reported through the error extras
            // rather than escaping the service.
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            // Each request sends the client id header, and JSON is both the content type and the
            // accepted type.
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            if (ACTION_GET_ADDRESS_LIST.equals(requestTag)) {
                ResponseEntity<AddressListResponse> response = restTemplate.exchange(baseUrl + ADDRESSES_URL,
                        HttpMethod.GET, new HttpEntity<>(null, httpHeaders), AddressListResponse.class, urlVariables);
                Log.d(TAG, "Address list response : " + response.getStatusCode());
                // The parsed body is returned under the extra "address_list_response".
                resultIntent.putExtra("address_list_response", response.getBody());
            } else if (ACTION_NEW_ADDRESS.equals(requestTag) || ACTION_EDIT_ADDRESS.equals(requestTag)) {
                AddEditAddressRequest request = intent.getParcelableExtra("address_request");
                // This flag picks both the HTTP method (POST to add, PUT to edit) and the result
                // extra key. Both operations use the collection URL, not ADDRESS_URL.
                boolean add = ACTION_NEW_ADDRESS.equals(requestTag);
                ResponseEntity<String> response = restTemplate.exchange(baseUrl + ADDRESSES_URL,
                        add ? HttpMethod.POST : HttpMethod.PUT, new HttpEntity<>(request, httpHeaders),
                        String.class, urlVariables);
                Log.d(TAG, "Address " + (add ? "add" : "edit") + " response : " + response.getStatusCode());
                // The result is a boolean that is true only for a 2xx status. The response body is
                // not passed on.
                resultIntent.putExtra(add ? "address_response_add" : "address_response_edit",
                        response.getStatusCode().is2xxSuccessful());
            } else if (ACTION_DELETE_ADDRESS.equals(requestTag)) {
                // Adds the id from the intent extra for the {address_id} placeholder of
                // ADDRESS_URL.
                urlVariables.put("address_id", intent.getStringExtra("address_id"));
                ResponseEntity<String> response = restTemplate.exchange(baseUrl + ADDRESS_URL,
                        HttpMethod.DELETE, new HttpEntity<>(null, httpHeaders), String.class, urlVariables);
                Log.d(TAG, "Address delete response : " + response.getStatusCode());
                resultIntent.putExtra("address_response_delete", response.getStatusCode().is2xxSuccessful());
            }
        } catch (IncentivioRestClientException ex) {
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            // An API error sets is_error to true and passes the server's code and message.
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.getMessage());
            resultIntent.putExtra("is_error", true);
            // Any other failure uses this fixed text as its code, so receivers can tell it apart
            // from a server code.
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        // Sent outside the try, so every path answers. An unknown tag gets a broadcast that
        // carries only the action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
