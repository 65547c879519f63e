/*
 * Sends a survey's answers to SurveyIntentService and reports the reply to a SurveySubmitListener.
 * The receiver for the submit action is registered in onCreate and removed in onDestroy, with no
 * per-request counting. Failed replies are turned into an IncentivioException by the helper in
 * GetSurveyQuestionService.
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
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/**
 * Submits the user's answers to a survey. The result goes to the listener; a reply that arrives
 * while no listener is set is dropped.
 */
public class SubmitSurveyAnswersService extends Service {

    private LocalBinder<? extends Service> binder;

    /**
     * Optional; a reply that arrives while it is null is discarded.
     */
    private SurveySubmitListener surveySubmitListener;

    private final BroadcastReceiver submitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns before touching the bundle, so an unset listener silently drops the outcome.
            if (surveySubmitListener == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            SurveySubmitResponse response = bundle != null
                    ? bundle.getParcelable(SurveyIntentService.SURVEY_SUBMIT_RESPONSE_KEY) : null;
            if (response != null) {
                surveySubmitListener.onSurveySubmitServiceSuccess(response);
            } else {
                // Shares the survey service's helper: 1004 with the server's code and message when
                // the flag and code are present, else 1003 "Survey submit response is empty."
                surveySubmitListener.onSurveySubmitServiceError(GetSurveyQuestionService.error(bundle, "Survey submit"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // One registration covers every submission for as long as the service exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(submitBroadcastReceiver,
                new IntentFilter(SurveyIntentService.ACTION_SUBMIT_SURVEY));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(submitBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSubmitMessageListener(SurveySubmitListener surveySubmitListener) {
        this.surveySubmitListener = surveySubmitListener;
    }

    /**
     * Works without a listener being set; in that case the reply is simply ignored.
     */
    public void submitSurvey(String surveyId, ArrayList<Answer> answers) {
        Intent intent = new Intent(this, SurveyIntentService.class);
        intent.putExtra("request_tag", SurveyIntentService.ACTION_SUBMIT_SURVEY);
        intent.putExtra(Constants.KEY_SURVEY_ID, surveyId);
        // The answers travel as a parcelable list under the intent service's answers key.
        intent.putParcelableArrayListExtra(SurveyIntentService.EXTRA_ANSWERS, answers);
        startService(intent);
    }
}
