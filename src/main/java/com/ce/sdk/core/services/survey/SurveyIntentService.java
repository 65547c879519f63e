/*
 * Fetches a survey or posts its answers, picking the call by the "request_tag" extra.
 * onHandleIntent builds the endpoint from the SDKContext base URL plus API name and puts the
 * survey id extra into the URL variables. It sets JSON headers and the client id header, then runs
 * the branch for the tag on the authenticated RestTemplate. The parsed response, or the error
 * fields, go into the reply intent that is broadcast at the end. A tag matching neither action
 * still produces a broadcast, but with no result and no is_error flag.
 */
package com.ce.sdk.core.services.survey;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a survey's questions and submits the user's answers on the worker thread. Each request is
 * answered with exactly one local broadcast whose action is the request tag.
 */
public class SurveyIntentService extends IntentService {

    /**
     * These strings are both the request tags and the actions of the reply broadcasts, so a
     * receiver registers for the same string it sends.
     */
    public static final String ACTION_GET_SURVEY = "com.ce.sdk.core.services.survey.SurveyIntentService.get_survey";
    public static final String ACTION_SUBMIT_SURVEY = "com.ce.sdk.core.services.survey.SurveyIntentService.submit_survey";

    /**
     * Request extras are read here; the two response keys below name where the parsed body is put
     * in the reply.
     */
    public static final String EXTRA_LANGUAGE_CODE = "language_code";
    public static final String EXTRA_ANSWERS = "survey_answers";
    public static final String SURVEY_RESPONSE_KEY = "survey_response";
    public static final String SURVEY_SUBMIT_RESPONSE_KEY = "survey_submit_response";

    /**
     * Under the API prefix.
     */
    public static final String SURVEY_URL = "/surveys/{surveyID}";
    /**
     * Both paths hold the {surveyID} placeholder, which Spring expands from urlVariables by name.
     */
    public static final String SURVEY_ANSWERS_URL = "/surveys/{surveyID}/answers";

    private static final String TAG = SurveyIntentService.class.getSimpleName();

    public SurveyIntentService() {
        super("SurveyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Survey Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        SDKContext sdkContext = SDKContext.getContextInstance();
        // The API name is appended directly, so the survey paths follow it with no separator added
        // here.
        String baseUrl = sdkContext.getBaseUrl() + sdkContext.getBaseApiName();
        Map<String, Object> urlVariables = new HashMap<>();
        // The survey id goes in under Constants.KEY_SURVEY_ID; expansion finds it only if that key
        // equals the placeholder name.
        urlVariables.put(Constants.KEY_SURVEY_ID, intent.getStringExtra(Constants.KEY_SURVEY_ID));
        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            if (ACTION_GET_SURVEY.equals(requestTag)) {
                // Only the GET sends the language code header, taken from EXTRA_LANGUAGE_CODE.
                httpHeaders.add(Constants.KEY_LANGUAGE_CODE_MIN_MAX, intent.getStringExtra(EXTRA_LANGUAGE_CODE));
                SurveyResponse response = restTemplate.exchange(baseUrl + SURVEY_URL, HttpMethod.GET,
                        new HttpEntity<>(null, httpHeaders), SurveyResponse.class, urlVariables).getBody();
                Log.d(TAG, "Survey response : " + response);
                resultIntent.putExtra(SURVEY_RESPONSE_KEY, response);
            } else if (ACTION_SUBMIT_SURVEY.equals(requestTag)) {
                ArrayList<Answer> answers = intent.getParcelableArrayListExtra(EXTRA_ANSWERS);
                // The answers are wrapped in a map so the JSON body is an object with a single
                // "answers" field holding the list.
                Map<String, Object> body = new HashMap<>();
                body.put("answers", answers);
                SurveySubmitResponse response = restTemplate.exchange(baseUrl + SURVEY_ANSWERS_URL, HttpMethod.POST,
                        new HttpEntity<>(body, httpHeaders), SurveySubmitResponse.class, urlVariables).getBody();
                Log.d(TAG, "Survey submit response : " + response);
                resultIntent.putExtra(SURVEY_SUBMIT_RESPONSE_KEY, response);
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
        // Sent after the try/catch, so success, either error and an unknown tag all get exactly
        // one reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
