/*
 * Shows a survey passed in the launching intent as a list of questions with a header and footer,
 * submits the filled-in answers, and keeps the linked message's status in step: a NEW message is
 * marked read on open, and the message is deleted on request or after a successful submit. Each
 * service call first asks ServiceConnectionsHolder whether the service is connected; if not, it
 * binds, and the holder listener registered in onCreate resumes the pending work using answersList
 * or messageUpdateRequestMode. Results come back through listeners that close the progress dialog
 * and show alerts. The alert listener then picks the next step, so OK on the submit-success alert
 * starts the delete, and a finished delete ends the activity with RESULT_OK. The fields
 * messageIDToBeDeleted, messageUpdateRequestMode, isSubmitSuccess and isMessageDeleteInProgress
 * carry this state between the callbacks.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.SurveyListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyDisplayInfo;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveySubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Survey screen.
 */

public class SurveyPageActivity extends CustomActionBarActivity {

    /**
     * Key under which the survey id is put into the result intent after the message is deleted;
     * onCreate reads the incoming id with the same literal.
     */
    public static final String EXTRA_KEY_SURVEY_ID = "survey_id";

    private ActionBar actionBar;
    /**
     * Stays null when the survey has no question list, and the submit button then always shows the
     * validation error.
     */
    private SurveyListAdapter surveyListAdapter;
    /**
     * Holds at most one dialog, and is null whenever none is showing; showProgressDialog does
     * nothing while one exists, so repeated calls never stack dialogs.
     */
    private ProgressDialog progressDialog;

    private String surveyId;
    /**
     * Also tells the service-type-8 connection callback which request to resume after a bind;
     * while it is null, that callback does nothing.
     */
    private String messageUpdateRequestMode;  // "READ" mode for changing message status to READ [or] "DELETED" mode for changing message status to DELETE .
    private List<Answer> answers;
    /**
     * Snapshot of the adapter's answers taken on the last submit click, kept so the submit can be
     * replayed once a bind completes; null until the first valid submit click.
     */
    private ArrayList<Answer> answersList;
    /**
     * Message status from the intent; only "NEW", in any letter case, triggers mark-as-read in
     * onCreate.
     */
    private String itemStatus;

    /**
     * Both outcomes close the progress dialog and show a CUSTOM_ERROR alert with a text; the
     * recorded outcome decides whether OK on that alert goes on to delete the message.
     */
    SurveySubmitListener surveySubmitListener = new SurveySubmitListener() {

        @Override
        public void onSurveySubmitServiceSuccess(SurveySubmitResponse surveySubmitResponse) {
            stopProgressDialog();
            // Must be set before the alert is shown, because the alert's OK handler reads this
            // flag.
            isSubmitSuccess = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.survey_submit_success));
        }

        @Override
        public void onSurveySubmitServiceError(IncentivioException sdkFObject) {
            stopProgressDialog();
            // Reset to false so an OK on the failure alert does not delete the message.
            isSubmitSuccess = false;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.survey_submit_fail));

        }
    };

    /**
     * Read only by the CUSTOM_ERROR branch of the alert listener.
     */
    private boolean isSubmitSuccess = false;

    /**
     * Cached service references, fetched again from ServiceConnectionsHolder before each use and
     * cleared by the disconnect callback.
     */
    private SubmitSurveyAnswersService submitSurveyAnswersService = null;
    private DistributedMessageService distributedMessageService = null;

    /**
     * Set when a delete is attempted, including when it stalls for lack of a connection, so RETRY
     * on a non-custom alert can send it again.
     */
    private boolean isMessageDeleteInProgress = false;
    /**
     * Message id from the intent; despite the name it is also the id used when marking the message
     * read. It is cleared after a delete reply.
     */
    private String messageIDToBeDeleted = null;

    /**
     * One listener serves both the READ and DELETED requests; what it does with a success depends
     * on messageUpdateRequestMode, which is set whenever a request is sent.
     */
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {
        @Override
        public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {
            stopProgressDialog();
            if (messageUpdateRequestMode != null) {
                if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                    if (messageStatusUpdateResponse != null) {
                        // The status code is only logged; the activity finishes after any success
                        // callback in DELETED mode, whatever the code or a null response.
                        if (200 == messageStatusUpdateResponse.getStatusCode()) {
                            Log.v("SurveyPageActivity", "Message deleted successfully. MessageID::" + messageIDToBeDeleted);
                        }
                    }
                    isMessageDeleteInProgress = false;
                    messageIDToBeDeleted = null;
                    // The result intent carries the survey id so the calling screen can tell which
                    // survey's message was removed.
                    Intent backIntent = new Intent();
                    backIntent.putExtra(EXTRA_KEY_SURVEY_ID, surveyId);
                    setResult(Activity.RESULT_OK, backIntent);
                    finish();
                } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
                    Log.v("SurveyPageActivity", "Message status changed to read.");
                    broadcastToRefreshMessageFragment();
                }

            }
        }

        @Override
        public void onDistributedMessageUpdateStatusError(IncentivioException sdkException) {
            // Errors in both modes end here and show GENERIC_ERROR; its RETRY repeats only a
            // delete, since isMessageDeleteInProgress is never set by the read path.
            stopProgressDialog();
            sdkException.printStackTrace();
            Log.v("SurveyPageActivity", "Message Update to DELETE failed. \nException Occurred:: " + sdkException.getErrorMessage());

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Splits by alert type: CUSTOM_ERROR covers the submit results and the validation error, every
     * other type (GENERIC_ERROR, NO_INTERNET) goes to the first branch.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS: {
                        Log.v("SurveyPageActivity", "Custom Alert Dialog dismissed.");

                    }
                    break;
                    case RETRY: {
                        Log.v("SurveyPageActivity", "Custom Alert Dialog retry clicked.");
                        // Retry sends the delete again only if one was attempted and the id is
                        // still known; a failed read or submit is not retried here.
                        if (isMessageDeleteInProgress) {
                            if (messageIDToBeDeleted != null) {
                                deleteMessage(messageIDToBeDeleted);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                switch (buttonEvent) {
                    case OK: {
                        // Example: after a successful submit, OK either deletes right away through
                        // the connected service or binds type 8 with mode DELETED so the
                        // connection callback deletes. After a failed submit or a validation error
                        // the flag is false and OK does nothing.
                        if (isSubmitSuccess) {
                            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                                if (distributedMessageService != null) {
                                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                                    messageUpdateRequestMode = "DELETED";
                                    deleteMessage(messageIDToBeDeleted);

                                }
                            } else {
                                // The mode must be set before binding, because the connection
                                // callback reads it to decide what to resume.
                                messageUpdateRequestMode = "DELETED";
                                IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
                            }
                        }

                    }
                    break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Picks the layout from the brand theme, fills the list header and footer from the survey,
     * registers the service connection listener, wires the three buttons, and finally marks a NEW
     * message read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.fragment_survey_title_text));
        String appTheme = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name();
        // The theme name "CARD", in any letter case, selects the card layout; every other theme
        // uses the plain layout.
        if(appTheme.equalsIgnoreCase("CARD")){
            setContentView(R.layout.fragment_survey_page_card);
        }else {
            setContentView(R.layout.fragment_survey_page);
        }
        // Runs on the root layout so that touching any non-input view hides the soft keyboard;
        // views added later, such as the list header, footer and rows, are not covered.
        setupSurface((LinearLayout) findViewById(R.id.main_layout), this);

        actionBar = getActionBar();
        // getActionBar is used without a null check, so the activity needs a theme that provides
        // an action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        ListView questionsListView = (ListView) findViewById(R.id.lv_survey_question_list);
        ImageButton submitButton = (ImageButton) findViewById(R.id.submit_survey_button);
        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        ImageButton deleteButton = (ImageButton) findViewById(R.id.delete_button);

        Intent intent = getIntent();
        Bundle argsBundle = intent.getExtras();

        // The intent must carry extras with a SurveyResponse parcelable under this key, and
        // getName is called on it directly below.
        SurveyResponse surveyResponse = argsBundle.getParcelable("survey_response_data");
        surveyId = intent.getStringExtra("survey_id");
        String longDescription = intent.getStringExtra("survey_long_description");
        String shortDescription = intent.getStringExtra("survey_short_description");
        String title = surveyResponse.getName();

        String messageId = intent.getStringExtra("message_id");
        itemStatus = intent.getStringExtra("message_status");
        // The same message id is used both for the delete and for the mark-as-read request.
        messageIDToBeDeleted = messageId;

        LayoutInflater layoutInflater = getLayoutInflater();

        // Header and footer are added before setAdapter further down, an order that older ListView
        // versions require.
        LinearLayout headerLayout = (LinearLayout) layoutInflater.inflate(R.layout.survey_page_header, null);
        TextView shortDescriptionTextView = (TextView) headerLayout.findViewById(R.id.tv_short_description);
        TextView titleTextView = (TextView) headerLayout.findViewById(R.id.tv_title);
        if(CommonUtils.isUpperCaseTitlesEnabled()) {
            titleTextView.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), shortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        questionsListView.addHeaderView(headerLayout);
        // Disabled and given no click listener so the header does not act as a selectable list
        // item; the footer is treated the same way.
        headerLayout.setEnabled(false);
        headerLayout.setOnClickListener(null);

        LinearLayout footerLayout = (LinearLayout) layoutInflater.inflate(R.layout.survey_page_footer, null);
        TextView longDescriptionTextView = (TextView) footerLayout.findViewById(R.id.tv_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), longDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        questionsListView.addFooterView(footerLayout);
        footerLayout.setEnabled(false);
        footerLayout.setOnClickListener(null);

        // Only the first display info is used. Each of long description, short description and
        // title is shown when non-null and non-empty, otherwise hidden with GONE; for example a
        // short description of "" hides that view. With no display infos all three are hidden.
        if (surveyResponse != null && surveyResponse.getSurveyDisplayInfos() != null && !surveyResponse.getSurveyDisplayInfos().isEmpty()) {
            if (surveyResponse.getSurveyDisplayInfos().get(0).getLongDescription() != null) {
                if (!surveyResponse.getSurveyDisplayInfos().get(0).getLongDescription().equalsIgnoreCase("")) {
                    longDescriptionTextView.setText(surveyResponse.getSurveyDisplayInfos().get(0).getLongDescription());
                } else {
                    longDescriptionTextView.setVisibility(View.GONE);
                }
            } else {
                longDescriptionTextView.setVisibility(View.GONE);
            }

            if (surveyResponse.getSurveyDisplayInfos().get(0).getShortDescription() != null) {
                if (!surveyResponse.getSurveyDisplayInfos().get(0).getShortDescription().equalsIgnoreCase("")) {
                    shortDescriptionTextView.setText(surveyResponse.getSurveyDisplayInfos().get(0).getShortDescription());
                } else {
                    shortDescriptionTextView.setVisibility(View.GONE);
                }
            } else {
                shortDescriptionTextView.setVisibility(View.GONE);
            }

            if (surveyResponse.getSurveyDisplayInfos().get(0).getTitle() != null) {
                if (!surveyResponse.getSurveyDisplayInfos().get(0).getTitle().equalsIgnoreCase("")) {
                    titleTextView.setText(surveyResponse.getSurveyDisplayInfos().get(0).getTitle());
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
            } else {
                titleTextView.setVisibility(View.GONE);
            }
        } else {
            longDescriptionTextView.setVisibility(View.GONE);
            shortDescriptionTextView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
        }

        // The adapter is created only when a question list exists, which is why later code checks
        // surveyListAdapter for null.
        if (surveyResponse != null && surveyResponse.getQuestions() != null) {
            surveyListAdapter = new SurveyListAdapter(this, surveyResponse.getQuestions());
            questionsListView.setAdapter(surveyListAdapter);
        }

        // Service type 20 is the survey submit service, 8 the distributed message service.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
            // This listener replaces whatever listener the shared holder had before and resumes
            // the work that caused a bind, using the fields set before bindService was called.
            @Override
            public void onServiceConnected(int type) {

                if (type == 20) {
                    submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
                    // answersList is non-null only after a submit click, so a connection of this
                    // service that no submit asked for only closes the dialog.
                    if (submitSurveyAnswersService != null && answersList != null) {
                        submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
                        callSubmitSurveyService(surveyId, removeEmptyList(answersList));

                    } else {
                        // With no service instance or no pending answers, the progress dialog shown before the
                        // bind is closed so the screen is not left blocked.
                        stopProgressDialog();
                    }
                } else if (type == 8) {
                    distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                    // With mode DELETED the stored id is deleted, with READ it is marked read; a
                    // null mode means no request was pending and nothing is sent.
                    if (distributedMessageService != null && messageUpdateRequestMode != null) {
                        distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                        if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                            if (messageIDToBeDeleted != null) {
                                deleteMessage(messageIDToBeDeleted);
                            }
                        } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
                            messageMarkAsRead(messageIDToBeDeleted);
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int type) {
                // Clearing the reference forces the next use to fetch it again from the holder.
                if (type == 20) {
                    submitSurveyAnswersService = null;
                } else if (type == 8) {
                    distributedMessageService = null;
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Order of checks: the adapter's own answer validation first, then network
                // availability, and only then are answers collected.
                if (surveyListAdapter != null && surveyListAdapter.isValidateAnswersList()) {


                    if (CommonUtils.isConnectionAvailable(SurveyPageActivity.this)) {
                        if (surveyListAdapter != null) {
                            HashMap<String, Answer> answerHashMap = surveyListAdapter.getAnswerHashMap();
                            // The answers come from a HashMap, so their order is unspecified. The
                            // list is stored in the field so a submit that has to wait for a bind
                            // can be replayed.
                            answersList = new ArrayList<>(answerHashMap.values());

                            // Submit only the answers that have choices or text.
                            callSubmitSurveyService(surveyId, removeEmptyList(answersList));
                        }

                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
                    }

                } else {
                    // Validation failures reuse the CUSTOM_ERROR type, so their OK goes through
                    // the same branch as the submit results, where isSubmitSuccess decides.
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.survey_submit_validation_error));
                }
            }
        });
        /* Set The Content description of submit button */
        submitButton.setContentDescription(getString(R.string.accessibility_submit));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sets no result, unlike the delete path, which returns RESULT_OK.
                finish();
            }
        });

        /* Set The Content description of close button */
        closeButton.setContentDescription(getString(R.string.accessibility_close));


        /**
         * Delete button click listener to delete the survey message.
         */
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Delete the message.
                if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                    distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                    if (distributedMessageService != null) {
                        distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                        deleteMessage(messageIDToBeDeleted);
                    }
                } else {
                    // Set before binding so the type-8 connection callback knows to delete rather
                    // than mark read.
                    messageUpdateRequestMode = "DELETED";
                    IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
                }
            }
        });
        /* Set The Content description of delete button */
        deleteButton.setContentDescription(getString(R.string.accessibility_delete));

        /**
         * If the message is new then change its status to "read"
         */
        if (itemStatus != null && itemStatus.equalsIgnoreCase("NEW")) {

            // Runs once per onCreate, so recreating the activity sends the read request again
            // while the intent still says NEW.
            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    messageMarkAsRead(messageId);
                }
            } else {
                messageUpdateRequestMode = "READ";
                IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so the screen stays blocked until a listener, an error
     * branch or the connection callback calls stopProgressDialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // Calling this with no dialog showing does nothing; the field is nulled so the next show
        // builds a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void callSubmitSurveyService(String surveyId, ArrayList<Answer> answersList) {
        // The dialog is shown before the connection check so it also covers the wait for a bind.
        // After binding type 20, the connection callback calls this method again, and the second
        // show is a no-op because a dialog already exists.
        showProgressDialog();

        if (ServiceConnectionsHolder.getInstance().isSubmitSurveyServiceConnected()) {
            submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();

            if (submitSurveyAnswersService != null && surveyId != null && answersList != null) {
                submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
                // Sent only when the service, the survey id and the answer list are all present.
                submitSurveyAnswersService.submitSurvey(surveyId, answersList);

            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(20);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's up arrow is routed through onBackPressed, which also plays the back
        // transition.
        if (itemId == android.R.id.home) {
            onBackPressed();
            CommonUtils.makeScreenBackTransitionAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Delete message or remove message from the list
     *
     * @param messageIDToBeDeleted : MessageID
     */
    private void deleteMessage(String messageIDToBeDeleted) {
        // Connectivity is checked first; when offline the NO_INTERNET alert is shown and the
        // delete is marked in progress so its RETRY button sends it again.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (messageIDToBeDeleted == null) {
                return;
            }
            // The mode, the dialog and the in-progress flag are set only after the request call
            // returns without throwing, and only when a service reference exists.
            DistributedMessageStatusUpdateRequest distributedMessageUpdateRequest = new DistributedMessageStatusUpdateRequest(messageIDToBeDeleted, "DELETED");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageUpdateRequest);
                    messageUpdateRequestMode = "DELETED";
                    showProgressDialog();
                    isMessageDeleteInProgress = true;
                }

            } catch (IncentivioException sdkException) {
                // A synchronous failure closes the dialog, clears the in-progress flag, and shows
                // GENERIC_ERROR, whose RETRY then does not resend the delete.
                stopProgressDialog();
                Log.v("SurveyPageActivity", "Exception Occurred:: " + sdkException.getErrorMessage());
                sdkException.printStackTrace();
                isMessageDeleteInProgress = false;
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isMessageDeleteInProgress = true;
        }
    }

    /**
     * Walks the view tree recursively and gives every view except EditText and Spinner a touch
     * listener that hides the keyboard. The listener returns false, so the touch is not consumed
     * and normal clicks and scrolling still work; it replaces any touch listener the view had.
     */
    public static void setupSurface(View view, final Activity activity) {
        if (!(view instanceof EditText) && !(view instanceof Spinner)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }

            });
        }
        // Recursion reaches children of nested groups at any depth, limited to the views present
        // when this method runs.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupSurface(innerView, activity);
            }
        }

        if (view instanceof ProgressBar) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
    }

    /**
     * The keyboard is hidden only when the activity has a focused view with a window token;
     * otherwise nothing happens.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Keeps the answers that have a choice list or a non-empty text answer.
     */
    private ArrayList<Answer> removeEmptyList(List<Answer> answerList) {
        // Keeps an answer if it has at least one choice id, or else a non-empty text answer.
        // Example: choices empty and text "abc" is kept through the text branch; choices null and
        // text "" is dropped. The input list and its elements must be non-null.
        ArrayList<Answer> newAnswerList = new ArrayList<>();
        for (Answer answer : answerList) {
            if (answer.getChoiceIds() != null && answer.getChoiceIds().size() > 0) {
                newAnswerList.add(answer);
            } else if (answer.getTextAnswer() != null && !answer.getTextAnswer().equalsIgnoreCase("")) {
                newAnswerList.add(answer);
            }

        }
        return newAnswerList;
    }

    /**
     * Like deleteMessage, the mode and the dialog are set only after the request call returns
     * without throwing; offline it shows NO_INTERNET and sets nothing.
     */
    private void messageMarkAsRead(String messageIdToBeDeleted) {
        if (CommonUtils.isConnectionAvailable(this)) {
            DistributedMessageStatusUpdateRequest distributedMessageUpdateRequest = new DistributedMessageStatusUpdateRequest(messageIdToBeDeleted, "READ");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageUpdateRequest);
                    messageUpdateRequestMode = "READ";
                    showProgressDialog();
                }

            } catch (IncentivioException sdkException) {
                // A synchronous failure is only logged and no alert is shown, so opening a survey
                // does not interrupt the user with an error.
                stopProgressDialog();
                Log.v("SurveyPageActivity", "Exception Occurred:: " + sdkException.getErrorMessage());
                sdkException.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
        // The update broadcast with the message id is sent in every case, whether the request was
        // sent, failed or skipped for lack of a connection.
        Intent intent;
        intent = new Intent().setAction("messages_offers_update");
        intent.putExtra("extra_key_for_message_id", messageIdToBeDeleted);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcast to MessageFragment Method.
     */
    private void broadcastToRefreshMessageFragment() {
        // Sent only after a READ status update succeeds, through the local broadcast manager, so
        // only receivers inside this app get it.
        Intent intent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
