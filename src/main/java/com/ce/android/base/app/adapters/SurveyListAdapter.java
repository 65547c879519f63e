/*
 * Renders a survey as list rows, picking a layout for each question from its type string, compared
 * ignoring case, and records every answer in one map keyed by question id. The constructor seeds
 * that map from choices flagged as default. Each row reads the map to restore its state. Rows
 * write to it through callbacks handed to the single-choice and multi-choice child adapters, and
 * through the rating bar listener and the comment text watcher. Because getView builds a new row
 * on every call, the map rather than the views holds the answers; isValidateAnswersList and
 * getAnswerHashMap read it when the survey is finished.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;
import com.ce.sdk.domain.survey.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"ALL", "deprecation"})
public class SurveyListAdapter extends BaseAdapter {

    // Type names are matched against Question.getType() with equalsIgnoreCase, so "rating" and
    // "RATING" pick the same row layout.
    private static final String SINGLE_CHOICE = "SINGLE_CHOICE";
    private static final String MULTIPLE_CHOICE = "MULTIPLE_CHOICE";
    private static final String OPEN_ENDED = "OPEN_ENDED";
    // BOOLEAN questions are handled exactly like SINGLE_CHOICE ones, both in getView and in
    // setDefaultValues.
    private static final String BOOLEAN = "BOOLEAN";
    private static final String RATING = "RATING";
    private List<Question> results;
    private Activity activity;
    private LayoutInflater inflater;
    // Holds one Answer per question id: choice questions keep choice ids and open-ended ones keep
    // text. It is shared by reference with the child adapters and with callers of
    // getAnswerHashMap.
    private HashMap<String, Answer> answerHashMap = new HashMap<>();
    // Holds the comment box that last gained or lost focus; once it is set, every rating change
    // hides the soft keyboard.
    private View lastFocusEditText;
    private ProgressDialog progressBar;

    // Defaults are written into the answer map here, before any row is drawn, so validation sees
    // them even for rows the user never scrolls to.
    public SurveyListAdapter(Activity activity, List<Question> results) {
        this.activity = activity;
        this.results = results;
        setDefaultValues(results);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int location) {
        return results.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5; //Survey question types (single choice, multi choice, open ended, true/false, rating bar)
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is created on the first call from the activity's system service.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View rowView;

        if (results.get(position).getType().equalsIgnoreCase(SINGLE_CHOICE) || results.get(position).getType().equalsIgnoreCase(BOOLEAN)) {
            rowView = inflater.inflate(R.layout.survey_single_choice_list_item, null);
            TextView tvSingleChoiceQuestion = (TextView) rowView
                    .findViewById(R.id.tv_single_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvSingleChoiceQuestion, TextViewUtils.TextViewTypes.LABELS);
            RadioGroup radioGroup;
            radioGroup = rowView.findViewById(R.id.radioGroup);

            // The choice views are built up front into the RadioGroup; a selection replaces the
            // question's answer, so checkStatus is ignored here.
            generateOrderItemsView(new SingleChoiceListAdapter(activity, results.get(position).getChoices(),
                    answerHashMap, results.get(position).getQuestionId(), new UpdateAnswersMap() {
                        @Override
                        public void onAnswerMapUpdateListener(String questionId, String choiceId,
                                                              boolean checkStatus) {
                            updateAnswersMapForSingleChoice(questionId, choiceId);
                        }
                    }), radioGroup);
            if (results.get(position).isMandatory()) {
                tvSingleChoiceQuestion.setText(Html.fromHtml(results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>"));
            } else {
                tvSingleChoiceQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(MULTIPLE_CHOICE)) {

            rowView = inflater.inflate(R.layout.survey_multi_choice_list_item, null);
            TextView tvMultiChoiceQuestion = (TextView) rowView
                    .findViewById(R.id.tv_multi_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvMultiChoiceQuestion, TextViewUtils.TextViewTypes.LABELS);
            LinearLayout multipleChoiceList = (LinearLayout) rowView.findViewById(R.id.ll_check_box_container);
            // Each checkbox toggle adds or removes one choice id, depending on checkStatus.
            generateOrderItemsView(new MultiChoiceListAdapter(activity, results.get(position).getChoices(),
                            answerHashMap, results.get(position).getQuestionId(), new UpdateAnswersMap() {
                        @Override
                        public void onAnswerMapUpdateListener(String questionId, String choiceId,
                                                              boolean checkStatus) {
                            updateAnswersMapForMultipleChoice(questionId, choiceId, checkStatus);
                        }
                    }),
                    multipleChoiceList);
            if (results.get(position).isMandatory()) {
                tvMultiChoiceQuestion.setText(Html.fromHtml(results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>"));
            } else {
                tvMultiChoiceQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(RATING)) {
            rowView = inflater.inflate(R.layout.survey_list_item_for_rating_bar, null);
            TextView tvRatingBarQuestion = (TextView) rowView
                    .findViewById(R.id.tv_rating_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvRatingBarQuestion, TextViewUtils.TextViewTypes.LABELS);
            RatingBar ratingBar = (RatingBar) rowView.findViewById(R.id.rb_survey_rating_bar);
            final String questionId = results.get(position).getQuestionId();
            final List<Choice> choices = results.get(position).getChoices();
            // There is one star per choice and only whole steps, so star n maps to choice n-1.
            ratingBar.setNumStars(choices.size());
            ratingBar.setStepSize(1.0f);
            // A stored answer wins over defaults: a stored id at index 2 gives rating 3, and an id
            // not in the list makes getIndex return -1, giving rating 0.
            if (answerHashMap.containsKey(questionId)) {
                ratingBar.setRating(getIndex(answerHashMap.get(questionId).getChoiceIds().get(0), choices) + 1);
            } else {
                // Without a stored answer the default choice sets the rating; with several
                // defaults the last one in the list wins.
                for (Choice choice : choices) {
                    if (choice.getIsDefault())
                        ratingBar.setRating(choices.indexOf(choice) + 1);
                }
            }
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Once any comment box has had focus, moving the rating dismisses the
                    // keyboard.
                    if (lastFocusEditText != null) {
                        hideSoftKeyboard(activity);
                    }
                    if (choices.size() > 0) {
                        // A rating of 3.0 becomes index 2, the third choice; clearing to 0 stores
                        // an empty choice id, which isValidateAnswersList rejects for mandatory
                        // questions.
                        if (rating > 0)
                            updateAnswersMapForSingleChoice(questionId, choices.get(Math.round(rating - 1)).getChoiceId());
                        else
                            updateAnswersMapForSingleChoice(questionId, "");
                    }
                }
            });

            if (results.get(position).isMandatory()) {
                tvRatingBarQuestion.setText(Html.fromHtml(results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>"));
            } else {
                tvRatingBarQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(OPEN_ENDED)) {

            rowView = inflater.inflate(R.layout.survey_list_item_for_comment, null);
            TextView tvCommentQuestion = (TextView) rowView
                    .findViewById(R.id.tv_comment_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvCommentQuestion, TextViewUtils.TextViewTypes.LABELS);
            EditText etComment = (EditText) rowView
                    .findViewById(R.id.et_survey_comment);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), etComment, TextViewUtils.TextViewTypes.LABELS);
            if (results.get(position).isMandatory()) {
                tvCommentQuestion.setText(Html.fromHtml(results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>"));
            } else {
                tvCommentQuestion.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
            final String questionId = results.get(position).getQuestionId();
            // Restores typed text when the row is rebuilt, since the EditText is new each time.
            if (answerHashMap.containsKey(questionId) && (answerHashMap.get(questionId).getTextAnswer() != null))
                etComment.setText(answerHashMap.get(questionId).getTextAnswer());
            // Records the box for the rating listener's keyboard check; the box is recorded both
            // when it gains and when it loses focus.
            etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    lastFocusEditText = view;
                }
            });
            etComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit replaces the whole Answer with one holding only the question id
                    // and the text.
                    updateAnswersMapForOpenEnd(questionId, s.toString());
                }
            });

        } else {
            // Unrecognised types get a bare single-choice layout with no title or choices filled
            // in.
            rowView = inflater.inflate(R.layout.survey_single_choice_list_item, null);


        }
        return rowView;
    }

    // Sizes a ListView to show every row at once by building and measuring each row with an
    // unspecified height, then adding the dividers between rows. For example, three rows of 100 px
    // with a 2 px divider give 300 + 2 × 2 = 304 px.
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, so an adapter that reuses it is
            // measured using a single view.
            view = listAdapter.getView(i, view, listView);

            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    // Callback used by the child choice adapters; checkStatus matters only for multiple choice,
    // where false means the choice was cleared.
    public interface UpdateAnswersMap {
        void onAnswerMapUpdateListener(String questionId, String choiceId, boolean checkStatus);
    }

    // Replaces any earlier answer with a one-element choice list, so single-choice and rating
    // answers keep exactly one id, which may be empty.
    private void updateAnswersMapForSingleChoice(String questionId, String choiceId) {
        Answer answer = new Answer();
        List<String> choiceIds = new ArrayList<>();
        choiceIds.add(choiceId);
        answer.setChoiceIds(choiceIds);
        answer.setQuestionId(questionId);
        answerHashMap.put(questionId, answer);
    }

    // Does the same as the other overload, then hands the map to the given adapter when that
    // adapter is not null.
    private void updateAnswersMapForSingleChoice(SingleChoiceListAdapter singleChoiceAdapter, String questionId, String choiceId) {
        Answer answer = new Answer();
        List<String> choiceIds = new ArrayList<>();
        choiceIds.add(choiceId);
        answer.setChoiceIds(choiceIds);
        answer.setQuestionId(questionId);
        answerHashMap.put(questionId, answer);
        if (singleChoiceAdapter != null) {
            singleChoiceAdapter.setAnswerHashMap(answerHashMap);
        }
    }

    // Checking appends to the stored list in place. Unchecking removes one matching id and leaves
    // the Answer in the map even when its list becomes empty, which validation then counts as
    // unanswered.
    private void updateAnswersMapForMultipleChoice(String questionId, String choiceId, boolean checkStatus) {
        if (checkStatus) {
            if (answerHashMap.containsKey(questionId)) {
                answerHashMap.get(questionId).getChoiceIds().add(choiceId);
            } else {
                Answer answer = new Answer();
                List<String> choiceIds = new ArrayList<>();
                choiceIds.add(choiceId);
                answer.setChoiceIds(choiceIds);
                answer.setQuestionId(questionId);
                answerHashMap.put(questionId, answer);
            }
        } else {

            if (answerHashMap.containsKey(questionId)) {
                answerHashMap.get(questionId).getChoiceIds().remove(choiceId);
            }

        }
    }

    // Stores text only: the previous Answer for the question, with any choice ids it held, is
    // replaced.
    private void updateAnswersMapForOpenEnd(String questionId, String textAnswer) {
        Answer answer = new Answer();
        answer.setQuestionId(questionId);
        answer.setTextAnswer(textAnswer);
        answerHashMap.put(questionId, answer);
    }

    // Returns the position of the choice whose id matches, ignoring case. It returns -1 for a null
    // or empty id, a null list, or no match.
    private int getIndex(String choiceId, List<Choice> choiceList) {
        int index = 0;
        if (choiceId != null && choiceList != null && !choiceId.equalsIgnoreCase("")) {
            for (Choice choiceObj : choiceList) {
                if (choiceObj.getChoiceId().equalsIgnoreCase(choiceId)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    // For single-choice and boolean questions each default replaces the one before, so the last
    // default wins; for multiple choice every default is added. Because it is public, calling it
    // again after construction appends multiple-choice defaults to the current answers.
    public void setDefaultValues(List<Question> results) {

        for (Question questionObj : results) {
            if (questionObj.getType().equalsIgnoreCase(SINGLE_CHOICE) || questionObj.getType().equalsIgnoreCase(BOOLEAN)) {
                for (Choice choiceObj : questionObj.getChoices()) {
                    if (choiceObj.getIsDefault()) {
                        updateAnswersMapForSingleChoice(questionObj.getQuestionId(), choiceObj.getChoiceId());
                    }
                }
            } else if (questionObj.getType().equalsIgnoreCase(MULTIPLE_CHOICE)) {
                for (Choice choiceObj : questionObj.getChoices()) {
                    if (choiceObj.getIsDefault()) {
                        updateAnswersMapForMultipleChoice(questionObj.getQuestionId(), choiceObj.getChoiceId(), true);
                    }
                }
            } else if (questionObj.getType().equalsIgnoreCase(RATING)) {
                for (Choice choiceObj : questionObj.getChoices()) {
                    if (choiceObj.getIsDefault()) {
                        // The index leads back to the same element, so this stores the default
                        // choice's own id.
                        updateAnswersMapForSingleChoice(questionObj.getQuestionId(), questionObj.getChoices().get(Math.round(questionObj.getChoices().indexOf(choiceObj))).getChoiceId());
                    }
                }
            }
        }
    }

    // Hides the keyboard only when the activity has a focused view with a window token; otherwise
    // it does nothing.
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
    }

    // Returns false at the first mandatory question whose answer is any of these: missing, holding
    // neither choice ids nor text, holding blank text and no choice ids, holding an empty choice
    // list, or holding a blank first choice id. Optional questions are never checked. For example,
    // a mandatory rating cleared to 0 stores [""] and fails on the last rule.
    public boolean isValidateAnswersList() {
        for (Question questionObj : results) {
            if (questionObj.isMandatory() && !answerHashMap.containsKey(questionObj.getQuestionId())) {
                return false;
            } else if (questionObj.isMandatory() && answerHashMap.containsKey(questionObj.getQuestionId())) {
                Answer answerObj = answerHashMap.get(questionObj.getQuestionId());
                if (answerObj.getChoiceIds() == null && answerObj.getTextAnswer() == null)
                    return false;
                else if (answerObj.getChoiceIds() == null && answerObj.getTextAnswer() != null && answerObj.getTextAnswer().trim().equalsIgnoreCase("")) {
                    return false;
                } else if (answerObj.getChoiceIds() != null && answerObj.getChoiceIds().size() == 0) {
                    return false;
                } else if (answerObj.getChoiceIds() != null && answerObj.getChoiceIds().get(0).trim().equalsIgnoreCase("")) {
                    return false;
                }
            }
        }
        return true;
    }

    // Reverses rating choices in place, which changes which star maps to which choice. Stored
    // answers keep choice ids, so with five choices an answer at index 1 (rating 2) shows as
    // rating 4 after reversing.
    public void reverseRatingList() {
        if (results != null) {
            for (Question questionObj : results) {
                if (questionObj.getType().equalsIgnoreCase("RATING")) {
                    Collections.reverse(questionObj.getChoices());
                }
            }
        }
    }

    // Builds every child view up front into a plain layout, after clearing any children already
    // there.
    private void generateOrderItemsView(ListAdapter listAdapter, LinearLayout orderLinearLayout) {
        if (listAdapter != null) {
            int count = listAdapter.getCount();
            orderLinearLayout.removeAllViewsInLayout();
            for (int i = 0; i < count; i++) {
                View view = listAdapter.getView(i, null, orderLinearLayout);
                orderLinearLayout.addView(view);
            }
        }
    }

    // Adds each choice view to the RadioGroup and styles those that are RadioButtons. A choice
    // flagged as default is checked here only while the question has no stored answer or has an
    // empty choice list; otherwise this method checks no button.
    private void generateOrderItemsView(SingleChoiceListAdapter listAdapter, RadioGroup radioGroup) {
        if (listAdapter != null) {
            int count = listAdapter.getCount();
            radioGroup.removeAllViewsInLayout();
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < count; i++) {
                View view = listAdapter.getView(i, null, radioGroup);
                radioGroup.addView(view);
                if (view instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) view;
                    radioButton.setTextSize(18);
                    radioButton.setPadding(5, 5, 5, 5);
                    radioButton.setLayoutParams(layoutParams);
                    // setButtonTintList exists only from API 21, hence the version guard.
                    if (Build.VERSION.SDK_INT >= 21) {
                        radioButton.setButtonTintList(ContextCompat.getColorStateList(activity, R.color.primary_button_background_color));
                    }
                    Answer answer = answerHashMap.get(listAdapter.getQuestionId());
                    if ((answer == null || answer.getChoiceIds().size() <= 0)) {

                        List<Choice> resultChoice = listAdapter.getResults();
                        if (resultChoice.get(i).getIsDefault()) {
                            radioButton.setChecked(true);
                        }
                    }

                    radioButton.setTextColor(activity.getResources().getColor(R.color.survey_page_body_color));
                    CommonUtils.setTextViewStyle(activity.getApplicationContext(), radioButton, TextViewUtils.TextViewTypes.LABELS);
                }
            }
        }
    }

    // Returns the live map, not a copy, so changes made by the caller affect what rows show and
    // what validation sees.
    public HashMap<String, Answer> getAnswerHashMap() {
        return answerHashMap;
    }

}
