/*
 * Wraps one id string from a submission's JSON reply and carries it between components as a
 * Parcelable.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to a survey submission: the id under which the backend stored the answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveySubmitResponse implements Parcelable {

    private String surveyResponseId;

    public SurveySubmitResponse() {
    }

    protected SurveySubmitResponse(Parcel in) {
        // Mirrors writeToParcel, which writes only this string. An id missing from the JSON stays
        // null and is parceled as null.
        surveyResponseId = in.readString();
    }

    /**
     * Lets Android rebuild the object, and arrays of it, from a Parcel; the platform looks up the
     * field named CREATOR.
     */
    public static final Creator<SurveySubmitResponse> CREATOR = new Creator<SurveySubmitResponse>() {
        @Override
        public SurveySubmitResponse createFromParcel(Parcel in) {
            return new SurveySubmitResponse(in);
        }

        @Override
        public SurveySubmitResponse[] newArray(int size) {
            return new SurveySubmitResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(surveyResponseId);
    }

    public String getSurveyResponseId() {
        return surveyResponseId;
    }
}
