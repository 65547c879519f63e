/*
 * Unlike the other survey types here, this one is mutable: the app fills it through setters, and
 * it can be parcelled or handled by Jackson. Fields go to the Parcel in the order question id,
 * choice ids, text, and the Parcel constructor reads them in that order. Nothing checks that only
 * one of choice ids and text answer is set, or that the question id is present.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The user's answer to one question: the chosen choice ids, or the text of an open-ended answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer implements Parcelable {

    private String questionId;
    private List<String> choiceIds;
    private String textAnswer;

    public Answer() {
    }

    protected Answer(Parcel in) {
        questionId = in.readString();
        // Reads what writeStringList wrote, so a null list is restored as null rather than as an
        // empty list.
        choiceIds = in.createStringArrayList();
        textAnswer = in.readString();
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeStringList(choiceIds);
        dest.writeString(textAnswer);
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<String> getChoiceIds() {
        return choiceIds;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this answer.
     */
    public void setChoiceIds(List<String> choiceIds) {
        this.choiceIds = choiceIds;
    }

    public String getTextAnswer() {
        return textAnswer;
    }

    public void setTextAnswer(String textAnswer) {
        this.textAnswer = textAnswer;
    }
}
