/*
 * Holds a survey question that Jackson builds from JSON and that only exposes getters. It carries
 * its display infos and its Choice objects, and each choice is parcelled in turn through its own
 * writeToParcel and rebuilt through Choice.CREATOR. Parcel reads and writes must stay in the same
 * field order.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One survey question: its type (SINGLE_CHOICE, MULTIPLE_CHOICE, BOOLEAN, RATING, OPEN_ENDED),
 * whether it must be answered, its texts and its choices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question implements Parcelable {

    private String questionId;
    /**
     * Kept as a raw string; no check against the five named types happens here, so any other value
     * is stored as it is.
     */
    private String type;
    private boolean mandatory;
    private List<SurveyDisplayInfo> questionDisplayInfos;
    private List<Choice> choices;

    public Question() {
    }

    /**
     * Order must mirror writeToParcel: id, type, mandatory byte, display infos, choices. A
     * mismatch shifts every later read.
     */
    protected Question(Parcel in) {
        questionId = in.readString();
        type = in.readString();
        mandatory = in.readByte() != 0;
        questionDisplayInfos = in.createTypedArrayList(SurveyDisplayInfo.CREATOR);
        choices = in.createTypedArrayList(Choice.CREATOR);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(type);
        dest.writeByte((byte) (mandatory ? 1 : 0));
        dest.writeTypedList(questionDisplayInfos);
        // Each Choice writes itself through Choice.writeToParcel, which nests its own display
        // infos inside this parcel.
        dest.writeTypedList(choices);
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public List<SurveyDisplayInfo> getQuestionDisplayInfos() {
        return questionDisplayInfos;
    }

    public List<Choice> getChoices() {
        return choices;
    }
}
