/*
 * Dispatches on request_tag. The get tag makes a GET for a card; the purchase tag makes a POST
 * whose path depends on which fields of the GiftCardPurchaseRequest are set. Both calls go through
 * the authenticated RestTemplate and share headers built before the try, and a captcha token, when
 * given, is added as a header to the POST only. Any other tag sends no request and broadcasts an
 * intent with no extras.
 */
package com.ce.sdk.core.services.giftcard;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.util.Collections;

/**
 * Runs the gift card requests (the user's card, buying a card, adding value, adding an existing
 * card) on the worker thread and answers each with exactly one local broadcast whose action is
 * the request tag: the card under {@link #GIFT_CARD_RESPONSE_KEY}, or the error extras.
 */
public class GiftCardIntentService extends IntentService {

    /**
     * Optional string extra, appended to GIFT_CARD_URL as it is.
     */
    public static final String EXTRA_CARD_ID = "card_id";
    /**
     * Parcelable GiftCardPurchaseRequest for the purchase tag; its fields also choose the
     * endpoint.
     */
    public static final String EXTRA_REQUEST = "gift_card_request";

    public static final String GIFT_CARD_RESPONSE_KEY = "gift_card_response";

    private static final String TAG = GiftCardIntentService.class.getSimpleName();

    public GiftCardIntentService() {
        super("GiftCardIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Gift Card Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
        try {
            // Stays null when the tag matches neither branch, and the null check below relies on
            // that to skip the response extra.
            ResponseEntity<GiftCardResponse> response = null;
            if (Constants.BROADCAST_ACTION_GET_GIFT_CARD.equals(requestTag)) {
                // No card id asks for the user's default card.
                String cardId = intent.getStringExtra(EXTRA_CARD_ID);
                response = RestTemplateFactory.getAuthRestTemplate().exchange(
                        sdkContext.getBaseUrl() + Constants.GIFT_CARD_URL + (cardId == null ? "" : cardId), HttpMethod.GET,
                        new HttpEntity<>(null, httpHeaders), GiftCardResponse.class);
            } else if (Constants.BROADCAST_ACTION_PURCHASE_GIFT_CARD.equals(requestTag)) {
                GiftCardPurchaseRequest request = intent.getParcelableExtra(EXTRA_REQUEST);
                // Priority order: a card identifier means adding value; otherwise an amount means
                // buying a new card; otherwise the request adds an existing card. For example, a
                // request with both an identifier and an amount goes to the add-value path.
                String path = request.getCardIdentifier() != null ? Constants.GIFT_CARD_ADD_VALUE_URL
                        : request.getAmount() != null ? Constants.GIFT_CARD_PURCHASE_URL : Constants.GIFT_CARD_ADD_EXISTING_URL;
                // The content type is set only here because only the POST has a body.
                httpHeaders.setContentType(MediaType.APPLICATION_JSON);
                String captchaToken = intent.getStringExtra(Constants.EXTRA_RECAPTCHA_TOKEN);
                // Without a token the header is left out rather than sent empty.
                if (captchaToken != null) {
                    httpHeaders.set(Constants.HEADER_RECAPTCHA_TOKEN, captchaToken);
                }
                response = RestTemplateFactory.getAuthRestTemplate().exchange(sdkContext.getBaseUrl() + path, HttpMethod.POST,
                        new HttpEntity<>(request, httpHeaders), GiftCardResponse.class);
            }
            if (response != null) {
                Log.d(TAG, "Response : " + response.getStatusCode());
                // A 2xx answer without a body stores a null extra under the key.
                resultIntent.putExtra(GIFT_CARD_RESPONSE_KEY, response.getBody());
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
}
