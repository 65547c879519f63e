/*
 * Chooses one of three calls by the request_tag extra: a GET of an inbox page (contents or offers)
 * built from a Parcelable AppContentRequest, or a POST of an ActivityBasedContentRequest to the
 * check-in URL. Every call goes through the authenticated RestTemplate with a shared map of URI
 * variables that holds the client and account ids, and each branch adds its own entries to that
 * map. The request tag becomes the action of the result intent, so the caller's receiver has to
 * listen for the same tag it sent.
 */
package com.ce.sdk.core.services.appcontent;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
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
 * Loads a page of the inbox (messages and offers, or the loyalty offers alone) and reports
 * activities (check-in codes, shares) for the content they unlock, on the worker thread. Each
 * request is answered with exactly one local broadcast whose action is the request tag.
 */
public class AppContentIntentService extends IntentService {

    /**
     * Request tag for a page of app contents; it is also the action of the answer broadcast.
     */
    public static final String ACTION_APP_CONTENTS =
            "com.ce.sdk.core.services.appcontent.AppContentIntentService.app_contents";
    /**
     * Request tag for a page of offers, sent to APP_OFFERS_URL and answered under
     * APP_OFFERS_RESPONSE_KEY.
     */
    public static final String ACTION_APP_OFFERS =
            "com.ce.sdk.core.services.appcontent.AppContentIntentService.app_offers";
    /**
     * Activity reports reuse the check-in action from Constants, so that broadcast action is also
     * the tag that selects the POST branch.
     */
    public static final String ACTION_ACTIVITY_BASED_CONTENT = Constants.BROADCAST_ACTION_CHECK_IN;

    public static final String EXTRA_APP_CONTENT_REQUEST = "app_content_request";
    /**
     * Boolean extra read by both inbox branches; when it is absent it counts as false.
     */
    public static final String EXTRA_LOYALTY_OFFERS_ONLY = "loyalty_offers_only";
    public static final String APP_CONTENT_RESPONSE_KEY = "app_content_response";
    public static final String APP_OFFERS_RESPONSE_KEY = "app_offers_response";
    public static final String ACTIVITY_BASED_CONTENT_RESPONSE_KEY = "activity_based_content_response";

    /**
     * The inbox pages, under the API prefix; pages count from 1.
     */
    public static final String APP_CONTENTS_URL = "/users/{userId}/appcontents?languageCode={languageCode}" +
            "&count={count}&page={page}&loyaltyoffersonly={loyaltyOffersOnly}";
    /**
     * Same query as APP_CONTENTS_URL, against the offers resource.
     */
    public static final String APP_OFFERS_URL = "/users/{userId}/appoffers?languageCode={languageCode}" +
            "&count={count}&page={page}&loyaltyoffersonly={loyaltyOffersOnly}";

    private static final String TAG = AppContentIntentService.class.getSimpleName();

    public AppContentIntentService() {
        super("AppContentIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When the tag matches none of the three actions, including when it is null, no request is
        // made and the broadcast carries no extras.
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "App Content Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put(Constants.KEY_CLIENT_ID, sdkContext.getClientId());
        // Every branch starts from these two variables. RestTemplate ignores map entries that its
        // URL template does not name, so the unused ones do no harm.
        urlVariables.put(Constants.KEY_USER_ID, sdkContext.getAccountID());
        try {
            // The template is obtained inside the try, so a failure to build it is reported as an
            // error broadcast instead of escaping the method.
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            if (ACTION_APP_CONTENTS.equals(requestTag) || ACTION_APP_OFFERS.equals(requestTag)) {
                AppContentRequest request = intent.getParcelableExtra(EXTRA_APP_CONTENT_REQUEST);
                urlVariables.put(Constants.KEY_LANGUAGE_CODE, request.getLanguageCode());
                // Paging comes from the request: for example, count 20 and current page 2 expand
                // into count=20&page=2 in the URL. If the Parcelable extra is missing, these lines
                // throw, and the generic exception branch reports it.
                urlVariables.put(Constants.KEY_COUNT, request.getPaging().getCount());
                urlVariables.put(Constants.KEY_PAGE, request.getPaging().getCurrentPage());
                urlVariables.put("loyaltyOffersOnly", intent.getBooleanExtra(EXTRA_LOYALTY_OFFERS_ONLY, false));
                HttpEntity<Object> entity = new HttpEntity<>(null, httpHeaders);
                // Inbox URLs hang off the API prefix, unlike the check-in URL below, which is
                // joined to the bare base URL.
                String baseUrl = sdkContext.getBaseUrl() + sdkContext.getBaseApiName();
                if (ACTION_APP_CONTENTS.equals(requestTag)) {
                    // The body is taken directly, so a 2xx answer without one stores a null extra.
                    AppContentResponse response = restTemplate.exchange(baseUrl + APP_CONTENTS_URL, HttpMethod.GET,
                            entity, AppContentResponse.class, urlVariables).getBody();
                    Log.d(TAG, "App content response : " + response);
                    resultIntent.putExtra(APP_CONTENT_RESPONSE_KEY, response);
                } else {
                    AppOffersResponse response = restTemplate.exchange(baseUrl + APP_OFFERS_URL, HttpMethod.GET,
                            entity, AppOffersResponse.class, urlVariables).getBody();
                    Log.d(TAG, "App offers response : " + response);
                    resultIntent.putExtra(APP_OFFERS_RESPONSE_KEY, response);
                }
            } else if (ACTION_ACTIVITY_BASED_CONTENT.equals(requestTag)) {
                // The activity request is read from the check-in extra of Constants, not from
                // EXTRA_APP_CONTENT_REQUEST, and becomes the JSON body of the POST.
                ActivityBasedContentRequest request = intent.getParcelableExtra(Constants.EXTRA_CHECK_IN);
                ActivityBasedContentResponse response = restTemplate.exchange(sdkContext.getBaseUrl() + Constants.CHECK_IN_URL,
                        HttpMethod.POST, new HttpEntity<>(request, httpHeaders), ActivityBasedContentResponse.class,
                        urlVariables).getBody();
                Log.d(TAG, "Activity based content response : " + response);
                resultIntent.putExtra(ACTIVITY_BASED_CONTENT_RESPONSE_KEY, response);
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
        // The broadcast is sent whether the request succeeded or failed. IntentService handles
        // queued intents one after another on a single worker thread.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
