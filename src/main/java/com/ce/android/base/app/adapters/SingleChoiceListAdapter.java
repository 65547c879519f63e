package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;

import java.util.HashMap;
import java.util.List;

/**
 * Choices of one single-choice (or true/false) survey question, one RadioButton each, for the
 * question's RadioGroup. A button is checked when the stored answer for the question holds its
 * choice id; checking one reports the choice through UpdateAnswersMap.
 */
public class SingleChoiceListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Choice> choices;
    private HashMap<String, Answer> answerHashMap;
    private String questionId;
    private SurveyListAdapter.UpdateAnswersMap updateAnswersMap;

    public SingleChoiceListAdapter(Activity activity, List<Choice> choices, HashMap<String, Answer> answerHashMap,
                                   String questionId, SurveyListAdapter.UpdateAnswersMap updateAnswersMap) {
        this.activity = activity;
        this.choices = choices;
        this.answerHashMap = answerHashMap;
        this.questionId = questionId;
        this.updateAnswersMap = updateAnswersMap;
    }

    public void setAnswerHashMap(HashMap<String, Answer> answerHashMap) {
        this.answerHashMap = answerHashMap;
        notifyDataSetChanged();
    }

    public String getQuestionId() {
        return questionId;
    }

    public List<Choice> getResults() {
        return choices;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Choice choice = getItem(position);
        RadioButton radioButton = new RadioButton(activity);
        // A generated id lets the RadioGroup keep only one button checked.
        radioButton.setId(View.generateViewId());
        radioButton.setText(choice.getChoiceDisplayInfos().get(0).getTitle());
        Answer answer = answerHashMap != null ? answerHashMap.get(questionId) : null;
        radioButton.setChecked(answer != null && answer.getChoiceIds() != null
                && answer.getChoiceIds().contains(choice.getChoiceId()));
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button reports; the RadioGroup unchecks the old one.
                if (isChecked && updateAnswersMap != null) {
                    updateAnswersMap.onAnswerMapUpdateListener(questionId, choice.getChoiceId(), true);
                }
            }
        });
        return radioButton;
    }
}
