/*
 * Runs payment calls off the main thread: the "request_tag" extra picks one of six branches
 * (payment init, make payment, card list, card add, card delete, 3-D Secure status). Each branch
 * fills URL variables and headers, then calls exchange, which builds the full URL and sends the
 * call through the authenticated RestTemplate. The branch then stores either the parsed body,
 * through respond, or a 2xx flag in the result intent. The headers object and the URL-variable map
 * are created once per intent and shared by the branch and exchange. A tag that matches no branch
 * still gets a broadcast, with no extras.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the payment requests (payment init, make payment, the saved cards, adding a card, 3-D
 * Secure status) on the worker thread and answers each with exactly one local broadcast whose
 * action is the request tag: the response under {@link #PAYMENT_RESPONSE_KEY}, or
 * {@link #PAYMENT_DONE_KEY} for adding a card, or the error extras.
 */
public class PaymentIntentService extends IntentService {

    /**
     * Sent as the JSON body for init, make payment, card add and secure status; card list and card
     * delete send no body.
     */
    public static final String EXTRA_REQUEST = "payment_request";
    /**
     * Read only by the make-payment branch, where it fills the order id URL variable.
     */
    public static final String EXTRA_ORDER_ID = "order_id";
    /**
     * Sent as a header only for make payment, and only when the extra is present.
     */
    public static final String EXTRA_LANGUAGE_CODE = "language_code";
    /**
     * The 3-D Secure status URL the payment init gave (RISK_URL); the default path when absent.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Read only by the card-delete branch, where it fills the "paymentinstrumentid" URL variable.
     */
    public static final String EXTRA_PAYMENT_INSTRUMENT_ID = "payment_instrument_id";

    public static final String PAYMENT_RESPONSE_KEY = "payment_response";
    /**
     * Boolean, used by both card add and card delete; it is true only for a 2xx status, for
     * example 201 gives true.
     */
    public static final String PAYMENT_DONE_KEY = "payment_done";

    public static final String BROADCAST_ACTION_INIT_PAYMENT = "com.ce.sdk.services.payment.init";
    /**
     * Starts with "/incentivio-", so exchange puts it straight after the base URL with no API
     * name.
     */
    public static final String INIT_PAYMENT_URL = "/incentivio-mobile-api/initpayment";

    private static final String TAG = PaymentIntentService.class.getSimpleName();

    public PaymentIntentService() {
        super("PaymentIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both selects the branch and becomes the action of the reply, so receivers must register
        // for the same tag they sent.
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Payment Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        Parcelable request = intent.getParcelableExtra(EXTRA_REQUEST);
        HttpHeaders httpHeaders = new HttpHeaders();
        // Set before the branches, so the token, when given, goes out on whichever call is made.
        String captchaToken = intent.getStringExtra(Constants.EXTRA_RECAPTCHA_TOKEN);
        if (captchaToken != null) {
            httpHeaders.set(Constants.HEADER_RECAPTCHA_TOKEN, captchaToken);
        }
        // RestTemplate expands {placeholders} in the URL from this map; it stays empty for
        // branches that put nothing in it.
        Map<String, Object> urlVariables = new HashMap<>();
        try {
            if (BROADCAST_ACTION_INIT_PAYMENT.equals(requestTag)) {
                respond(resultIntent, exchange(INIT_PAYMENT_URL, HttpMethod.POST, request, httpHeaders, InitPaymentResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_ORDER_MAKE_PAYMENT.equals(requestTag)) {
                urlVariables.put(Constants.KEY_ORDER_ID, intent.getStringExtra(EXTRA_ORDER_ID));
                // Goes into the shared headers before exchange adds Accept, Content-Type and the
                // client id.
                String languageCode = intent.getStringExtra(EXTRA_LANGUAGE_CODE);
                if (languageCode != null) {
                    httpHeaders.set(Constants.KEY_LANGUAGE_CODE_MIN_MAX, languageCode);
                }
                respond(resultIntent, exchange(Constants.ORDER_PAYMENT_URL, HttpMethod.POST, request, httpHeaders, MakePaymentResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_CARD_LIST.equals(requestTag)) {
                respond(resultIntent, exchange(Constants.CREDIT_CARD_URL, HttpMethod.GET, null, httpHeaders, CardListResponse.class, urlVariables));
            } else if (Constants.BROADCAST_ACTION_CARD_ADD.equals(requestTag)) {
                // The body is read as a String only so that the status code can be checked;
                // nothing from it is passed on.
                ResponseEntity<String> response = exchange(Constants.CREDIT_CARD_URL, HttpMethod.POST, request, httpHeaders, String.class, urlVariables);
                Log.d(TAG, "Response : " + response.getStatusCode());
                resultIntent.putExtra(PAYMENT_DONE_KEY, response.getStatusCode().is2xxSuccessful());
            } else if (Constants.BROADCAST_ACTION_CARD_DELETE.equals(requestTag)) {
                urlVariables.put("paymentinstrumentid", intent.getStringExtra(EXTRA_PAYMENT_INSTRUMENT_ID));
                ResponseEntity<String> response = exchange(Constants.CREDIT_CARD_ACTIONS_URL, HttpMethod.DELETE, null, httpHeaders, String.class, urlVariables);
                Log.d(TAG, "Response : " + response.getStatusCode());
                resultIntent.putExtra(PAYMENT_DONE_KEY, response.getStatusCode().is2xxSuccessful());
            } else if (Constants.BROADCAST_ACTION_SECURE.equals(requestTag)) {
                String url = intent.getStringExtra(EXTRA_URL);
                respond(resultIntent, exchange(url != null ? url : Constants.URL_SECURE_STATUS, HttpMethod.POST, request, httpHeaders,
                        SecureStatusResponse.class, urlVariables));
            }
        } catch (IncentivioRestClientException ex) {
            // Caught before the generic handler, so the backend's own code and message reach the
            // receiver.
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            // Any other failure, such as a missing or unreadable response, gets the fixed code
            // "Exception Occurred." and the exception text, which can be null.
            Log.d(TAG, "Exception : " + ex.getMessage());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        // Outside the try, so a reply goes out whether the call worked or failed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    /**
     * The body can be null when the backend returns none, and the receiver then finds a null under
     * the response key.
     */
    private static void respond(Intent resultIntent, ResponseEntity<? extends Parcelable> response) {
        Log.d(TAG, "Response : " + response.getStatusCode());
        resultIntent.putExtra(PAYMENT_RESPONSE_KEY, response.getBody());
    }

    /**
     * Calls the backend: full URLs are taken as they are, paths that carry a service name
     * ("/incentivio-...") hang off the base URL, the others off the API name.
     */
    private static <T> ResponseEntity<T> exchange(String path, HttpMethod method, Object body, HttpHeaders httpHeaders,
                                                  Class<T> responseType, Map<String, Object> urlVariables) {
        SDKContext sdkContext = SDKContext.getContextInstance();
        // For example, with base "B" and API name "/api": "/incentivio-mobile-api/initpayment"
        // becomes "B/incentivio-mobile-api/initpayment", "/x" becomes "B/api/x", and "http..."
        // stays as given.
        String url = path.startsWith("http") ? path
                : sdkContext.getBaseUrl() + (path.startsWith("/incentivio-") ? "" : sdkContext.getBaseApiName()) + path;
        httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // Content-Type is set only when there is a body, so GET and DELETE calls send none.
        if (body != null) {
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        }
        // The headers are new for each intent and exchange runs once per intent, so add leaves a
        // single client-id value.
        httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
        return RestTemplateFactory.getAuthRestTemplate().exchange(url, method, new HttpEntity<>(body, httpHeaders), responseType, urlVariables);
    }
}
