/*
 * Shows one survey taken from the fragment arguments, lets SurveyListAdapter collect the answers,
 * and submits the non-empty ones once the adapter says they are valid. The submit click builds
 * answersList and then calls callSubmitSurveyService, which either submits at once or binds the
 * service and runs again when it connects, so the list must be set before that call. The submit
 * listener records the outcome in isSubmitSuccess before showing an alert. The alert listener
 * reads that flag, so only the OK after a success broadcasts the refresh and leaves the page. A
 * progress dialog covers the time from submit to result.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.SurveyListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyDisplayInfo;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveySubmitListener;

import java.util.ArrayList;

/**
 * The survey page inside the main screen, as SurveyPageActivity shows it: the survey's title and
 * descriptions around its questions, a submit button and a close button. Arguments: the
 * SurveyResponse under "survey_response_data" and the survey id under "survey_id" (needed to
 * submit). Submitting goes through the survey submit service of ServiceConnectionsHolder (type 20);
 * after the success message the page closes and the messages list is asked to refresh.
 */
public class SurveyPageFragment extends BaseFragment {

    private static final String TAG = SurveyPageFragment.class.getSimpleName();

    private SurveyListAdapter surveyListAdapter;
    private ProgressDialog progressDialog;
    private String surveyId;
    /**
     * Snapshot of the filled answers taken on each submit click; it is reused unchanged if the
     * submit waits for the service to bind.
     */
    private ArrayList<Answer> answersList;
    /**
     * Validation, success and failure alerts all use the CUSTOM_ERROR type, so this flag is the
     * only way the alert listener can tell the success OK apart.
     */
    private boolean isSubmitSuccess = false;

    private SurveySubmitListener surveySubmitListener = new SurveySubmitListener() {

        @Override
        public void onSurveySubmitServiceSuccess(SurveySubmitResponse surveySubmitResponse) {
            // The dialog is closed before the alert in both outcomes, so the alert is never hidden
            // behind it.
            stopProgressDialog();
            isSubmitSuccess = true;
            // The result can arrive after the fragment is detached; getString and
            // getFragmentManager need it attached, so then no alert is shown, though the flag is
            // still set.
            if (isAdded()) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.survey_submit_success));
            }
        }

        @Override
        public void onSurveySubmitServiceError(IncentivioException exception) {
            stopProgressDialog();
            isSubmitSuccess = false;
            if (isAdded()) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.survey_submit_fail));
            }
        }
    };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // OK on the success message closes the page; the messages list reloads.
            if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR
                    && buttonEvent == CustomAlertDialog.ButtonEvent.OK && isSubmitSuccess && getActivity() != null) {
                // Sent through LocalBroadcastManager, so only receivers registered in this app
                // process get it; it goes out before onBackPressed while the activity is still at
                // hand.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh"));
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView;
        // The brand theme picks the layout by its enum name, compared without case; both layouts
        // must hold the same view ids used below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            rootView = inflater.inflate(R.layout.fragment_survey_page_card, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_survey_page, container, false);
        }
        CommonUtils.setupSurface(rootView.findViewById(R.id.main_layout), getActivity());

        // Without arguments both stay null: the texts are hidden, no adapter is made, and submit
        // then always shows the validation error.
        SurveyResponse surveyResponse = null;
        if (getArguments() != null) {
            surveyResponse = getArguments().getParcelable(MessagesFragment.SURVEY_RESPONSE_DATA);
            surveyId = getArguments().getString(MessagesFragment.SURVEY_ID);
        }

        ListView questionsListView = (ListView) rootView.findViewById(R.id.lv_survey_question_list);

        // Header and footer are inflated without a parent because the ListView adopts them;
        // passing false as the last argument makes them non-selectable rows.
        LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.survey_page_header, null);
        TextView titleTextView = (TextView) headerLayout.findViewById(R.id.tv_title);
        TextView shortDescriptionTextView = (TextView) headerLayout.findViewById(R.id.tv_short_description);
        titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), shortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // Header and footer are added before setAdapter, the order older Android versions require.
        questionsListView.addHeaderView(headerLayout, null, false);

        LinearLayout footerLayout = (LinearLayout) inflater.inflate(R.layout.survey_page_footer, null);
        TextView longDescriptionTextView = (TextView) footerLayout.findViewById(R.id.tv_long_description);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), longDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        questionsListView.addFooterView(footerLayout, null, false);

        // The texts come from the first display info; an empty one hides its view.
        SurveyDisplayInfo displayInfo = surveyResponse != null && surveyResponse.getSurveyDisplayInfos() != null
                && !surveyResponse.getSurveyDisplayInfos().isEmpty() ? surveyResponse.getSurveyDisplayInfos().get(0) : null;
        setTextOrHide(titleTextView, displayInfo != null ? displayInfo.getTitle() : null);
        setTextOrHide(shortDescriptionTextView, displayInfo != null ? displayInfo.getShortDescription() : null);
        setTextOrHide(longDescriptionTextView, displayInfo != null ? displayInfo.getLongDescription() : null);

        // Without questions surveyListAdapter stays null, which the submit click treats as a
        // failed validation.
        if (surveyResponse != null && surveyResponse.getQuestions() != null) {
            surveyListAdapter = new SurveyListAdapter(getActivity(), surveyResponse.getQuestions());
            questionsListView.setAdapter(surveyListAdapter);
        }

        ImageButton submitButton = (ImageButton) rootView.findViewById(R.id.submit_survey_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation comes first, then connectivity, so an offline user with invalid
                // answers sees the validation message, not the no-internet one.
                if (surveyListAdapter == null || !surveyListAdapter.isValidateAnswersList()) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.survey_submit_validation_error));
                } else if (CommonUtils.isConnectionAvailable(getActivity())) {
                    // The map's answers are copied into a new list before filtering, so later
                    // edits to the adapter's map do not change what is submitted.
                    answersList = removeEmptyAnswers(new ArrayList<>(surveyListAdapter.getAnswerHashMap().values()));
                    callSubmitSurveyService();
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
                }
            }
        });

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The survey message itself is not known here, so it cannot be deleted from this page.
        rootView.findViewById(R.id.delete_button).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closing the dialog here keeps its window from outliving the activity; a late submit
        // callback then finds progressDialog null and does nothing to it.
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Only hides: each view keeps its layout visibility when it has text, and a null or empty
     * string gives GONE.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Submits with the bound service, or binds it (type 20) and submits when it connects.
     */
    private void callSubmitSurveyService() {
        // Checked before the progress dialog is shown, so a missing id leaves no dialog spinning.
        if (surveyId == null) {
            Log.d(TAG, "No survey id to submit the answers for.");
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            return;
        }
        // When the method runs again after binding, showProgressDialog finds the dialog already
        // there and keeps it.
        showProgressDialog();
        if (ServiceConnectionsHolder.getInstance().isSubmitSurveyServiceConnected()) {
            SubmitSurveyAnswersService submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
            if (submitSurveyAnswersService != null) {
                // The listener is set again on every submit, so results go to this fragment's
                // listener.
                submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
                submitSurveyAnswersService.submitSurvey(surveyId, answersList);
            } else {
                // A connected flag with no service object just closes the dialog, with no message.
                stopProgressDialog();
            }
        } else {
            // When binding finishes, a type 20 connection runs this method again, and it now takes
            // the connected branch. The isAdded check skips that if the user has left, though the
            // dialog is then left to onDestroy.
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
                @Override
                public void onServiceConnected(int type) {
                    if (type == 20 && isAdded()) {
                        callSubmitSurveyService();
                    }
                }

                @Override
                public void onServiceDisconnected(int type) {
                }
            });
            IncentivioAplication.getIncentivioAplicationInstance().bindService(20);
        }
    }

    /**
     * Keeps the answers that have a chosen choice or a non-empty text.
     */
    private ArrayList<Answer> removeEmptyAnswers(ArrayList<Answer> answers) {
        ArrayList<Answer> filledAnswers = new ArrayList<>();
        // For example, an answer with choice ids [3] is kept, and so is one with text "Good"; one
        // with no choices and text "" is dropped.
        for (Answer answer : answers) {
            if ((answer.getChoiceIds() != null && !answer.getChoiceIds().isEmpty())
                    || (answer.getTextAnswer() != null && !answer.getTextAnswer().isEmpty())) {
                filledAnswers.add(answer);
            }
        }
        return filledAnswers;
    }

    private void showProgressDialog() {
        // The null check makes repeated calls show only one dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // Not cancelable, so the user cannot dismiss it while the submit is pending; only
            // stopProgressDialog closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next submit builds a fresh dialog
        // for the current activity.
        progressDialog = null;
    }
}
