/*
 * Requests a survey's questions in a given language from SurveyIntentService and passes the reply
 * to a SurveyRetrieveListener. The receiver is registered for the service's whole life, from
 * onCreate to onDestroy, and keeps no pending count. Each broadcast on the get-survey action
 * yields one callback while a listener is set. The package-level error helper turns a failed reply
 * into an IncentivioException and is shared with the submit service.
 */
package com.ce.sdk.services.survey;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.survey.SurveyIntentService;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Loads a survey's questions. The result goes to the listener; a reply that arrives while no
 * listener is set is dropped.
 */
public class GetSurveyQuestionService extends Service {

    private LocalBinder<? extends Service> binder;

    /**
     * May be null; replies that arrive while it is unset are ignored, not queued.
     */
    private SurveyRetrieveListener surveyRetrieveListener;

    private final BroadcastReceiver surveyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked first, so a reply with no listener is dropped without reading its extras.
            if (surveyRetrieveListener == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            // A missing bundle or missing key both give null and lead to the error branch.
            SurveyResponse response = bundle != null ? bundle.getParcelable(SurveyIntentService.SURVEY_RESPONSE_KEY) : null;
            if (response != null) {
                surveyRetrieveListener.onSurveyRequestServiceSuccess(response);
            } else {
                surveyRetrieveListener.onSurveyRequestServiceError(error(bundle, "Survey"));
            }
        }
    };

    /**
     * 1004 for an error the server reported (its code and message), 1003 for an empty answer.
     */
    static IncentivioException error(Bundle bundle, String what) {
        // Needs a bundle, a true error flag and a code key for 1004. Otherwise the result is 1003
        // with the given label: error(null, "Survey") gives the message "Survey response is
        // empty."
        if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", what + " response is empty.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered here rather than per request, so one registration serves every retrieveSurvey
        // call until onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(surveyBroadcastReceiver,
                new IntentFilter(SurveyIntentService.ACTION_GET_SURVEY));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(surveyBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setRetrieveMessageListener(SurveyRetrieveListener surveyRetrieveListener) {
        this.surveyRetrieveListener = surveyRetrieveListener;
    }

    /**
     * Loads the survey's questions in the given language.
     */
    public void retrieveSurvey(String surveyId, String languageCode) {
        // Needs no listener up front; the outcome is dropped if none is set when the reply comes.
        Intent intent = new Intent(this, SurveyIntentService.class);
        intent.putExtra("request_tag", SurveyIntentService.ACTION_GET_SURVEY);
        intent.putExtra(Constants.KEY_SURVEY_ID, surveyId);
        intent.putExtra(SurveyIntentService.EXTRA_LANGUAGE_CODE, languageCode);
        startService(intent);
    }
}
