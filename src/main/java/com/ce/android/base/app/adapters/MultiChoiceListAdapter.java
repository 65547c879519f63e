/*
 * Builds one styled CheckBox per survey choice. Each getView call makes a new box, so its checked
 * state is read again from the shared answer map for this question id every time the row is drawn.
 * The adapter never writes the map itself; it only passes each toggle to the callback.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;

import java.util.HashMap;
import java.util.List;

/**
 * Choices of one multiple-choice survey question, one CheckBox each. A box is checked when the
 * stored answer for the question holds its choice id; every check or uncheck is reported through
 * UpdateAnswersMap with the new state.
 */
public class MultiChoiceListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Choice> choices;
    private HashMap<String, Answer> answerHashMap;
    private String questionId;
    private SurveyListAdapter.UpdateAnswersMap updateAnswersMap;

    public MultiChoiceListAdapter(Activity activity, List<Choice> choices, HashMap<String, Answer> answerHashMap,
                                  String questionId, SurveyListAdapter.UpdateAnswersMap updateAnswersMap) {
        this.activity = activity;
        this.choices = choices;
        this.answerHashMap = answerHashMap;
        this.questionId = questionId;
        this.updateAnswersMap = updateAnswersMap;
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Choice getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a different choice if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Choice choice = getItem(position);
        // convertView is ignored and a new box is made each time, so no listener or checked state
        // from another row can carry over into this one.
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(choice.getChoiceDisplayInfos().get(0).getTitle());
        checkBox.setTextSize(18);
        checkBox.setPadding(5, 5, 5, 5);
        checkBox.setTextColor(activity.getResources().getColor(R.color.survey_page_body_color));
        // setButtonTintList exists from API 21 on; older devices keep the platform's default box
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            checkBox.setButtonTintList(ContextCompat.getColorStateList(activity, R.color.primary_button_background_color));
        }
        CommonUtils.setTextViewStyle(activity.getApplicationContext(), checkBox, TextViewUtils.TextViewTypes.LABELS);
        Answer answer = answerHashMap.get(questionId);
        // The checked state is set before the listener is attached, so restoring a stored answer
        // does not report a change back through the callback. answerHashMap must not be null here.
        // A missing answer or null choice ids just leaves the box unchecked.
        checkBox.setChecked(answer != null && answer.getChoiceIds() != null
                && answer.getChoiceIds().contains(choice.getChoiceId()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no callback, a toggle changes only the box on screen.
                if (updateAnswersMap != null) {
                    updateAnswersMap.onAnswerMapUpdateListener(questionId, choice.getChoiceId(), isChecked);
                }
            }
        });
        return checkBox;
    }
}
