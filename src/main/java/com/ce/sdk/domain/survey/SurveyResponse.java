/*
 * A survey that Jackson reads from JSON, ignoring unknown properties, and that can also travel in
 * a Parcel. writeToParcel and the Parcel constructor handle the name and then the two typed lists
 * in one fixed order, and each element type's CREATOR rebuilds its list.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A survey: its name, its texts and its questions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyResponse implements Parcelable {

    private String name;
    private List<SurveyDisplayInfo> surveyDisplayInfos;
    private List<Question> questions;

    public SurveyResponse() {
    }

    protected SurveyResponse(Parcel in) {
        name = in.readString();
        // createTypedArrayList returns null when writeTypedList was given a null list, so either
        // list may be null after unparceling.
        surveyDisplayInfos = in.createTypedArrayList(SurveyDisplayInfo.CREATOR);
        questions = in.createTypedArrayList(Question.CREATOR);
    }

    public static final Creator<SurveyResponse> CREATOR = new Creator<SurveyResponse>() {
        @Override
        public SurveyResponse createFromParcel(Parcel in) {
            return new SurveyResponse(in);
        }

        @Override
        public SurveyResponse[] newArray(int size) {
            return new SurveyResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(surveyDisplayInfos);
        dest.writeTypedList(questions);
    }

    public String getName() {
        return name;
    }

    public List<SurveyDisplayInfo> getSurveyDisplayInfos() {
        return surveyDisplayInfos;
    }

    /**
     * Returns the list this object holds, so changes made through it change this survey.
     */
    public List<Question> getQuestions() {
        return questions;
    }
}
