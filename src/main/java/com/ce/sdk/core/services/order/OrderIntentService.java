package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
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
 * Runs the order requests (create, view, update, items, offers, availability, locations, history,
 * copy, easy orders, "I'm here") on the worker thread and answers each with exactly one local
 * broadcast whose action is the request tag: the response under {@link #ORDER_RESPONSE_KEY}, or
 * {@link #ORDER_DONE_KEY} for requests without one, or the error extras.
 */
public class OrderIntentService extends IntentService {

    /**
     * Sent as the JSON body for the POST and PUT branches. The location list branch casts it to
     * StoresRequest and the easy order branch to PreConfigOrderRequest, so the parcelable type
     * must match the tag.
     */
    public static final String EXTRA_REQUEST = "order_request";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_STORE_ID = "store_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_PRESET_ORDER_CONFIG_ID = "preset_order_config_id";
    /**
     * Read only by the two history tags, which require it.
     */
    public static final String EXTRA_PAGING = "paging";
    /**
     * Set on location requests for one store (copied back to the reply).
     */
    public static final String EXTRA_LOCATION_DETAIL = "location_detail";

    /**
     * Its type depends on the tag: Order for view and copy, StoresResponse for a store list, Store
     * for one store, and so on.
     */
    public static final String ORDER_RESPONSE_KEY = "order_response";
    /**
     * True when the status is 2xx; used by update and items update, which expect no parsed body.
     */
    public static final String ORDER_DONE_KEY = "order_done";
    public static final String ORDER_MESSAGE_KEY = "order_message";
    /**
     * Set only when the backend body is non-null, so receivers must check for the key.
     */
    public static final String WITHIN_DELIVERY_RADIUS_KEY = "within_delivery_radius";

    /**
     * Appended to the availability URL. lat and lon expand from null when the request has no
     * address.
     */
    public static final String ORDER_AVAILABILITY_QUERY = "?presetOrderConfigId={presetOrderConfigId}&orderId={order_id}&lat={lat}&lon={lon}";
    /**
     * These paths do not start with the API name, so exchange inserts it before them.
     */
    public static final String LOCATION_DETAIL_URL = "/locations/{store_id}";
    public static final String COPY_ORDER_URL = "/orders/{order_id}/copy";
    public static final String IM_HERE_URL = "/orders/{order_id}/imhere";

    private static final String TAG = OrderIntentService.class.getSimpleName();

    public OrderIntentService() {
        super("OrderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Order Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        // Copied back for every tag, so location receivers can tell a single store reply from a
        // list.
        resultIntent.putExtra(EXTRA_LOCATION_DETAIL, intent.getBooleanExtra(EXTRA_LOCATION_DETAIL, false));
        Parcelable request = intent.getParcelableExtra(EXTRA_REQUEST);
        SDKContext sdkContext = SDKContext.getContextInstance();
        Map<String, Object> urlVariables = new HashMap<>();
        // Ids absent from the intent are stored as null; the placeholders a URL does not name are
        // ignored during expansion.
        urlVariables.put(Constants.KEY_ORDER_ID, intent.getStringExtra(EXTRA_ORDER_ID));
        urlVariables.put("item_id", intent.getStringExtra(EXTRA_ITEM_ID));
        urlVariables.put(Constants.KEY_STORE_ID, intent.getStringExtra(EXTRA_STORE_ID));
        // Default language for every URL; the easy order branch overwrites it with the request's
        // own code.
        urlVariables.put(Constants.KEY_LANGUAGE_CODE, sdkContext.getLanguageCode());
        try {
            if (Constants.BROADCAST_ACTION_ORDER_CREATE.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.CREATE_ORDER_URL, HttpMethod.POST, request, CreateOrderResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_VIEW.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.VIEW_ORDER_URL, HttpMethod.GET, null, Order.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_UPDATE.equals(requestTag)) {
                // The order id placeholder is appended to the update URL here, not written into
                // the constant.
                done(resultIntent, exchange(Constants.CREATE_ORDER_UPDATE_URL + "{order_id}", HttpMethod.PUT, request, String.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_ADD_ITEM.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.ADD_ORDER_ITEM_URL, HttpMethod.POST, request, AddOrderItemResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_TOTAL_CALCULATE.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.CALCULATE_ORDER_TOTAL_URL, HttpMethod.POST, request, OrderTotal.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_ITEMS_UPDATE.equals(requestTag)) {
                done(resultIntent, exchange(Constants.ORDER_ITEMS_UPDATE_URL, HttpMethod.POST, request, String.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_DELETE_ITEM.equals(requestTag)) {
                // DELETE is sent with no body, so exchange leaves the content type unset.
                respond(resultIntent, exchange(Constants.ORDER_ITEM_DELETE_URL, HttpMethod.DELETE, null, DeleteOrderItemResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_OFFERS.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.ORDER_OFFERS_URL, HttpMethod.POST, request, OrderOffersResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_OFFERS_APPLY.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.ORDER_OFFERS_APPLY_URL, HttpMethod.POST, request, OrderOfferApplyResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_OFFERS_REMOVE.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.ORDER_OFFERS_REMOVE_URL, HttpMethod.POST, request, OrderOfferRemoveResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_AVAILABILITY.equals(requestTag)) {
                Address address = intent.getParcelableExtra(EXTRA_ADDRESS);
                urlVariables.put("presetOrderConfigId", intent.getStringExtra(EXTRA_PRESET_ORDER_CONFIG_ID));
                // An address is optional here, and without one lat and lon are sent empty.
                urlVariables.put("lat", address == null ? null : address.getLat());
                urlVariables.put("lon", address == null ? null : address.getLon());
                respond(resultIntent, exchange(Constants.ORDER_AVAILABILITY_URL + ORDER_AVAILABILITY_QUERY, HttpMethod.GET, null,
                        OrderAvailabilityResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_WITHIN_DELIVERY_RADIUS.equals(requestTag)) {
                Address address = intent.getParcelableExtra(EXTRA_ADDRESS);
                // Unlike availability, this branch needs the address extra and has no null
                // fallback.
                urlVariables.put("lat", address.getLat());
                urlVariables.put("lon", address.getLon());
                Boolean within = exchange(Constants.CHECK_WITHIN_DELIVERY_RADIUS_URL, HttpMethod.GET, null, Boolean.class, urlVariables).getBody();
                if (within != null) {
                    resultIntent.putExtra(WITHIN_DELIVERY_RADIUS_KEY, within.booleanValue());
                }
            } else if (Constants.BROADCAST_ACTION_ORDER_LOCATION.equals(requestTag)) {
                // The detail flag selects a single store by store id; otherwise a paged store
                // search is built from the request.
                if (intent.getBooleanExtra(EXTRA_LOCATION_DETAIL, false)) {
                    respond(resultIntent, exchange(LOCATION_DETAIL_URL, HttpMethod.GET, null, Store.class, urlVariables));
                } else {
                    StoresRequest storesRequest = (StoresRequest) request;
                    urlVariables.put(Constants.KEY_COUNT, storesRequest.getPaging().getCount());
                    urlVariables.put(Constants.KEY_PAGE, storesRequest.getPaging().getCurrentPage());
                    urlVariables.put(Constants.KEY_LATITUDE, storesRequest.getLocation().getLatitude());
                    urlVariables.put(Constants.KEY_LONGITUDE, storesRequest.getLocation().getLongitude());
                    urlVariables.put(Constants.KEY_RADIUS, storesRequest.getRadius());
                    // Adds the short language key alongside the one set for every request, since
                    // the location URL names this key.
                    urlVariables.put(Constants.KEY_LANG_CODE, sdkContext.getLanguageCode());
                    urlVariables.put(Constants.KEY_IS_CATERING, storesRequest.isCatering());
                    urlVariables.put(Constants.KEY_IS_MENU_BROWSING, storesRequest.isMenuBrowsing());
                    respond(resultIntent, exchange(Constants.LOCATION_URL, HttpMethod.GET, null, StoresResponse.class, urlVariables));
                }
            } else if (Constants.BROADCAST_ACTION_ORDER_HISTORY.equals(requestTag)
                    || Constants.BROADCAST_ACTION_ORDER_HISTORY_FOR_HOME.equals(requestTag)) {
                // Both history tags make the same call; only the reply action differs, so each
                // receiver gets its own broadcast.
                Paging paging = intent.getParcelableExtra(EXTRA_PAGING);
                urlVariables.put(Constants.KEY_COUNT, paging.getCount());
                urlVariables.put(Constants.KEY_PAGE, paging.getCurrentPage());
                respond(resultIntent, exchange(Constants.ORDER_HISTORY_WITH_PAGING_URL, HttpMethod.GET, null,
                        OrderHistoryResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_COPY_ORDER.equals(requestTag)) {
                // POST with no body, so no content type header is sent.
                respond(resultIntent, exchange(COPY_ORDER_URL, HttpMethod.POST, null, Order.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_EASY_ORDER.equals(requestTag)) {
                PreConfigOrderRequest preConfigOrderRequest = (PreConfigOrderRequest) request;
                urlVariables.put("code", preConfigOrderRequest.getShortCode());
                // Overrides the shared language code with the one carried in the easy order
                // request.
                urlVariables.put(Constants.KEY_LANGUAGE_CODE, preConfigOrderRequest.getLanguageCode());
                respond(resultIntent, exchange(Constants.PRESET_ORDER_URL, HttpMethod.GET, null, PresetOrderConfig.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_MARK_IM_HERE.equals(requestTag)) {
                Map<String, String> body = new HashMap<>();
                body.put(Constants.KEY_USER_ID, intent.getStringExtra(EXTRA_USER_ID));
                Map<?, ?> response = exchange(IM_HERE_URL, HttpMethod.POST, body, Map.class, urlVariables).getBody();
                // The reply is parsed as a generic map, and only its "message" value is kept.
                resultIntent.putExtra(ORDER_MESSAGE_KEY, response == null ? null : (String) response.get("message"));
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
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    /**
     * A null body is stored as a null extra, so receivers get the key with no value.
     */
    private static void respond(Intent resultIntent, ResponseEntity<? extends Parcelable> response) {
        Log.d(TAG, "Response : " + response.getStatusCode());
        resultIntent.putExtra(ORDER_RESPONSE_KEY, response.getBody());
    }

    /**
     * Stores a boolean rather than a body, for calls whose response text is not used.
     */
    private static void done(Intent resultIntent, ResponseEntity<?> response) {
        Log.d(TAG, "Response : " + response.getStatusCode());
        resultIntent.putExtra(ORDER_DONE_KEY, response.getStatusCode().is2xxSuccessful());
    }

    /**
     * Calls the backend: paths that carry the API name are taken as they are, the others hang off
     * it.
     */
    private static <T> ResponseEntity<T> exchange(String path, HttpMethod method, Object body, Class<T> responseType,
                                                  Map<String, Object> urlVariables) {
        SDKContext sdkContext = SDKContext.getContextInstance();
        // If the API name is A, a path that already starts with A is used as is, and any other
        // path gets A inserted. For example, LOCATION_DETAIL_URL becomes base URL + A +
        // /locations/{store_id}.
        String url = sdkContext.getBaseUrl() + (path.startsWith(sdkContext.getBaseApiName()) ? "" : sdkContext.getBaseApiName()) + path;
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // A content type is set only when there is a body, so the GET, DELETE and bodiless POST
        // calls send only Accept.
        if (body != null) {
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        }
        httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
        // Placeholders are expanded by name from the shared map, and unused entries are ignored.
        return restTemplate.exchange(url, method, new HttpEntity<>(body, httpHeaders), responseType, urlVariables);
    }
}
