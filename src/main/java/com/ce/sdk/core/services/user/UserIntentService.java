/*
 * Runs the user account calls on the IntentService worker thread, choosing the branch by the
 * "request_tag" extra. Every request shares JSON headers with the client id header and URL
 * variables holding the client id and account id. Sign-up, access code check and password reset
 * use the plain RestTemplate, and the other calls use the authenticated one. The change calls go
 * through send, which keeps only the HTTP status. The body, status or error fields land in one
 * reply intent, broadcast after the try/catch.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RestTemplate;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user account calls: sign-up, access code check, account details read and update, password
 * change, password reset request and profile image upload. Each request runs on the worker thread
 * and is answered with one local broadcast whose action is the request tag.
 */
public class UserIntentService extends IntentService {

    /**
     * Request tags defined here; the other tags come from Constants.
     */
    public static final String ACTION_VERIFY_ACCESS_CODE = "com.incentivio.sdk.core.user.broadcast_verify_access_code";
    public static final String ACTION_UPDATE_PASSWORD = "com.incentivio.sdk.core.user.broadcast_update_password";
    public static final String ACTION_PASSWORD_RESET_REQUEST = "com.incentivio.sdk.core.user.broadcast_password_reset_request";

    public static final String EXTRA_ACCESS_CODE = "access_code";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_UPDATE_PASSWORD_REQUEST = "update_password_request";
    public static final String EXTRA_PASSWORD_RESET_REQUEST = "password_reset_request";
    /**
     * Response extra keys. EXTRA_UPDATE_USER_DETAILS_RESPONSE also carries the status of the
     * password update and the reset request.
     */
    public static final String EXTRA_VERIFY_ACCESS_CODE_RESPONSE = "verify_access_code_response";
    public static final String EXTRA_USER_DETAILS_RESPONSE = "user_details_response";
    public static final String EXTRA_UPDATE_USER_DETAILS_RESPONSE = "update_user_details_response";

    /**
     * Answers with the access code when the brand knows it.
     */
    public static final String VERIFY_ACCESS_CODE_URL = "/incentivio-user-domain/clients/{clientId}/accesscodes/{access_code}";
    /**
     * This path is the account path with "/password" appended, so it uses the same URL variables.
     */
    public static final String UPDATE_PASSWORD_URL = Constants.USER_ACCOUNT_MANAGEMENT_URL + "/password";
    /**
     * Only {clientId} appears here; Spring's map expansion ignores the unused account id entry.
     */
    public static final String PASSWORD_RESET_REQUEST_URL = "/incentivio-user-domain/clients/{clientId}/passwordresetrequests";

    private static final String TAG = UserIntentService.class.getSimpleName();

    public UserIntentService() {
        super("UserIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "User Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        // Unlike the survey calls, no API name is appended; each path below holds its full prefix.
        String baseUrl = sdkContext.getBaseUrl();
        Map<String, Object> urlVariables = new HashMap<>();
        // Both variables are added for every request, whether or not the chosen path uses them.
        urlVariables.put(Constants.KEY_CLIENT_ID, sdkContext.getClientId());
        urlVariables.put(Constants.KEY_USER_ID, sdkContext.getAccountID());
        try {
            // The authenticated template is fetched before dispatch, so if fetching it fails,
            // every tag, sign-up included, is reported through the generic catch.
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            if (Constants.BROADCAST_ACTION_SIGN_UP.equals(requestTag)) {
                String captchaToken = intent.getStringExtra(Constants.EXTRA_RECAPTCHA_TOKEN);
                // The reCAPTCHA header is added only when a token was passed; set() replaces any
                // earlier value instead of adding a second one.
                if (captchaToken != null) {
                    httpHeaders.set(Constants.HEADER_RECAPTCHA_TOKEN, captchaToken);
                }
                // The sign-up body is the parcelable EXTRA_USER_SIGN_UP object, sent through the
                // plain template.
                ResponseEntity<SignUpResponse> response = RestTemplateFactory.getRestTemplate().exchange(
                        baseUrl + Constants.USER_SIGN_UP_URL, HttpMethod.POST,
                        new HttpEntity<>(intent.getParcelableExtra(Constants.EXTRA_USER_SIGN_UP), httpHeaders),
                        SignUpResponse.class, urlVariables);
                Log.d(TAG, "Sign up response : " + response.getStatusCode());
                resultIntent.putExtra(Constants.EXTRA_BROADCAST_USER_SIGN_UP, response.getBody());
            } else if (ACTION_VERIFY_ACCESS_CODE.equals(requestTag)) {
                // The access code is added to the shared variables so it can fill the
                // {access_code} placeholder.
                urlVariables.put(Constants.KEY_ACCESS_CODE, intent.getStringExtra(EXTRA_ACCESS_CODE));
                ResponseEntity<VerifyAccessCodeResponse> response = RestTemplateFactory.getRestTemplate().exchange(
                        baseUrl + VERIFY_ACCESS_CODE_URL, HttpMethod.GET, new HttpEntity<>(null, httpHeaders),
                        VerifyAccessCodeResponse.class, urlVariables);
                Log.d(TAG, "Access code response : " + response.getStatusCode());
                resultIntent.putExtra(EXTRA_VERIFY_ACCESS_CODE_RESPONSE, response.getBody());
            } else if (Constants.BROADCAST_ACTION_GET_USER_ACC_DETAILS.equals(requestTag)) {
                ResponseEntity<UserDetailsResponse> response = restTemplate.exchange(
                        baseUrl + Constants.USER_ACCOUNT_MANAGEMENT_URL, HttpMethod.GET,
                        new HttpEntity<>(null, httpHeaders), UserDetailsResponse.class, urlVariables);
                Log.d(TAG, "User details response : " + response.getStatusCode());
                resultIntent.putExtra(EXTRA_USER_DETAILS_RESPONSE, response.getBody());
            } else if (Constants.BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS.equals(requestTag)) {
                // The caller builds the full update request; send returns only the status code.
                UpdateUserDetailsRequest request = intent.getParcelableExtra(Constants.EXTRA_USER_MANAGEMENT);
                resultIntent.putExtra(EXTRA_UPDATE_USER_DETAILS_RESPONSE, send(restTemplate,
                        baseUrl + Constants.USER_ACCOUNT_MANAGEMENT_URL, HttpMethod.PUT, request, httpHeaders, urlVariables));
            } else if (Constants.BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS_IMAGE.equals(requestTag)) {
                // The update replaces the whole record, so the stored details are sent back with
                // the new image URL.
                UserDetailsResponse details = restTemplate.exchange(baseUrl + Constants.USER_ACCOUNT_MANAGEMENT_URL,
                        HttpMethod.GET, new HttpEntity<>(null, httpHeaders), UserDetailsResponse.class,
                        urlVariables).getBody();
                // If the GET gave no body, details is null, and the first getter throws; the
                // generic catch reports that failure.
                UpdateUserDetailsRequest request = new UpdateUserDetailsRequest();
                // Only the fields copied here are sent back, so any field not listed goes out
                // unset in the PUT.
                request.setFirstName(details.getFirstName());
                request.setLastName(details.getLastName());
                request.setPhoneNumber(details.getPhoneNumber());
                request.setGender(details.getGender());
                request.setEmail(details.getEmail());
                request.setDateOfBirth(details.getDateOfBirth());
                request.setBaseLanguagePrefrerence(details.getBaseLanguagePreference());
                request.setHowAcquired(details.getHowAcquired());
                request.setAddress(details.getAddress());
                request.setExtendedAttributes(details.getExtendedAttributes());
                // This reads the same key the upload branch uses for its reply, so an upload's
                // result can be passed straight in.
                request.setUserProfileImageUrl(intent.getStringExtra(EXTRA_IMAGE_URL));
                resultIntent.putExtra(EXTRA_UPDATE_USER_DETAILS_RESPONSE, send(restTemplate,
                        baseUrl + Constants.USER_ACCOUNT_MANAGEMENT_URL, HttpMethod.PUT, request, httpHeaders, urlVariables));
            } else if (ACTION_UPDATE_PASSWORD.equals(requestTag)) {
                // The password request is the parcelable extra, sent on the authenticated template
                // with the account variables.
                resultIntent.putExtra(EXTRA_UPDATE_USER_DETAILS_RESPONSE, send(restTemplate,
                        baseUrl + UPDATE_PASSWORD_URL, HttpMethod.PUT,
                        intent.getParcelableExtra(EXTRA_UPDATE_PASSWORD_REQUEST), httpHeaders, urlVariables));
            } else if (ACTION_PASSWORD_RESET_REQUEST.equals(requestTag)) {
                // The reset request uses the plain template and puts its status under the
                // update-details key.
                resultIntent.putExtra(EXTRA_UPDATE_USER_DETAILS_RESPONSE, send(RestTemplateFactory.getRestTemplate(),
                        baseUrl + PASSWORD_RESET_REQUEST_URL, HttpMethod.POST,
                        intent.getParcelableExtra(EXTRA_PASSWORD_RESET_REQUEST), httpHeaders, urlVariables));
            } else if (Constants.BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD.equals(requestTag)) {
                Uri imageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
                byte[] image;
                // try-with-resources closes the content stream even when copying fails.
                try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                    image = StreamUtils.copyToByteArray(in);
                }
                String type = getContentResolver().getType(imageUri);
                // This replaces the JSON content type set above. The resolver's MIME type is used,
                // or image/jpeg when it gives none.
                httpHeaders.setContentType(MediaType.parseMediaType(type != null ? type : MediaType.IMAGE_JPEG_VALUE));
                ResponseEntity<Map> response = restTemplate.exchange(baseUrl + Constants.UPLOAD_IMAGE, HttpMethod.POST,
                        new HttpEntity<>(image, httpHeaders), Map.class, urlVariables);
                Log.d(TAG, "Image upload response : " + response.getStatusCode());
                // The reply takes the "url" entry of the JSON map; a missing body throws, and the
                // generic catch reports it.
                resultIntent.putExtra(EXTRA_IMAGE_URL, (String) response.getBody().get("url"));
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
        // One broadcast follows every request, whether it succeeded, failed or had an unknown tag.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    /**
     * Sends a change and answers with the HTTP status the backend gave it.
     */
    private UpdateUserDetailsResponse send(RestTemplate restTemplate, String url, HttpMethod method, Object body,
                                           HttpHeaders httpHeaders, Map<String, Object> urlVariables) {
        // The body is read as a String and dropped. For example, a 204 reply gives a response
        // whose status code is 204.
        ResponseEntity<String> response = restTemplate.exchange(url, method, new HttpEntity<>(body, httpHeaders),
                String.class, urlVariables);
        Log.d(TAG, "Update response : " + response.getStatusCode());
        UpdateUserDetailsResponse updateUserDetailsResponse = new UpdateUserDetailsResponse();
        updateUserDetailsResponse.setStatusCode(response.getStatusCode().value());
        return updateUserDetailsResponse;
    }
}
