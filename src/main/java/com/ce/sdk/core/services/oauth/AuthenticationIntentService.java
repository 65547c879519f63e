/*
 * Chooses by request tag between a logout POST and an OAuth token POST. Logout goes through the
 * authenticated template with no body and reports only the numeric status. Every other tag builds
 * a form-encoded token request: a password grant when the sign-in extra is present, otherwise a
 * refresh_token grant. That request is posted over the plain template with HTTP Basic client
 * credentials, and the parsed token response is returned. Exceptions become error extras, and one
 * broadcast is sent after the try in every case.
 */
package com.ce.sdk.core.services.oauth;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in (password grant), renews the access token (refresh_token grant) and signs out on the
 * worker thread, and answers each request with one local broadcast whose action is the request tag.
 */
public class AuthenticationIntentService extends IntentService {

    /**
     * The only tag that takes the logout branch. Every other tag, known or not, is handled as a
     * token request.
     */
    public static final String ACTION_LOGOUT = "com.incentivio.sdk.core.user.broadcast_logout";

    /**
     * Read only when the intent carries no sign-in extra.
     */
    public static final String EXTRA_REFRESH_REQUEST = "refreshRequestObject";
    /**
     * Holds the int status of the logout call, for example 200.
     */
    public static final String EXTRA_LOGOUT_STATUS_CODE = "logout_status_code";

    /**
     * Ends the session of the access token the request carries.
     */
    public static final String USER_LOGOUT_URL = "/incentivio-user-api/clients/{clientId}/users/logout";

    private static final String TAG = AuthenticationIntentService.class.getSimpleName();

    public AuthenticationIntentService() {
        super("AuthenticationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Authentication Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        Map<String, Object> urlVariables = new HashMap<>();
        // Fills the {clientId} placeholder in USER_LOGOUT_URL and in the sign-in URL.
        urlVariables.put(Constants.KEY_CLIENT_ID, sdkContext.getClientId());
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            if (ACTION_LOGOUT.equals(requestTag)) {
                // The logout URL is joined directly to the base URL with no base API name. It goes
                // through the authenticated template, while the token request below uses the plain
                // one.
                ResponseEntity<String> response = RestTemplateFactory.getAuthRestTemplate().exchange(
                        sdkContext.getBaseUrl() + USER_LOGOUT_URL, HttpMethod.POST,
                        new HttpEntity<>(null, httpHeaders), String.class, urlVariables);
                Log.d(TAG, "Logout response : " + response.getStatusCode());
                resultIntent.putExtra(EXTRA_LOGOUT_STATUS_CODE, response.getStatusCode().value());
            } else {
                // A sign-in carries the credentials, a refresh only the refresh token.
                AuthenticationRequest signInRequest = intent.getParcelableExtra(Constants.EXTRA_USER_SIGN_IN);
                String form;
                if (signInRequest != null) {
                    // Credentials are URL-encoded as UTF-8, so a password such as a&b is sent as
                    // a%26b and cannot split the form into extra fields.
                    form = "grant_type=" + Constants.OAUTH_GRANT_TYPE_PASSWORD
                            + "&username=" + encode(signInRequest.getUsername())
                            + "&password=" + encode(signInRequest.getPassword());
                } else {
                    RefreshAuthenticationRequest refreshRequest = intent.getParcelableExtra(EXTRA_REFRESH_REQUEST);
                    // The grant type constants are concatenated unencoded, so they must already be
                    // valid form text.
                    form = "grant_type=" + Constants.OAUTH_GRANT_TYPE_REFRESH_TOKEN
                            + "&refresh_token=" + encode(refreshRequest.getRefreshToken());
                }
                // The scope constant is already URL-encoded.
                form += "&scope=" + Constants.OAUTH_SCOPE_READ_AND_WRITE;
                // Joins id and secret with a colon, then Base64-encodes the result for the Basic
                // header. NO_WRAP is needed because the default flags add a trailing newline,
                // which would break the header value.
                String clientCredentials = sdkContext.getClientId() + ":" + sdkContext.getClientSecret();
                // set, unlike add, replaces any earlier value, so the header carries exactly one
                // content type.
                httpHeaders.set(Constants.KEY_REQUEST_HEADER_CONTENT_TYPE,
                        Constants.VALUE_REQUEST_HEADER_CONTENT_TYPE_URL_ENCODED);
                httpHeaders.set(Constants.KEY_REQUEST_HEADER_AUTHORIZATION,
                        Constants.KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BASIC + " "
                                + Base64.encodeToString(clientCredentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                // The reCAPTCHA header is added only when the caller supplied a token.
                String captchaToken = intent.getStringExtra(Constants.EXTRA_RECAPTCHA_TOKEN);
                if (captchaToken != null) {
                    httpHeaders.set(Constants.HEADER_RECAPTCHA_TOKEN, captchaToken);
                }
                ResponseEntity<AuthenticationResponse> response = RestTemplateFactory.getRestTemplate().exchange(
                        sdkContext.getBaseUrl() + Constants.USER_SIGNIN_URL, HttpMethod.POST,
                        new HttpEntity<>(form, httpHeaders), AuthenticationResponse.class, urlVariables);
                Log.d(TAG, "Authentication response : " + response.getStatusCode());
                // The body may be null, in which case the extra holds null.
                resultIntent.putExtra(Constants.EXTRA_BROADCAST_USER_SIGN_IN, response.getBody());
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

    private static String encode(String value) throws UnsupportedEncodingException {
        // A null value becomes an empty string, so a missing username is sent as username= with
        // nothing after it.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
