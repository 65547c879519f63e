/*
 * Holds a choice that Jackson builds from JSON and that only exposes getters, so it can travel as
 * a Parcel. Its labels are a list of SurveyDisplayInfo, written with writeTypedList and rebuilt
 * through SurveyDisplayInfo.CREATOR.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One choice of a survey question: its id, whether it is preselected and its label.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Choice implements Parcelable {

    private String choiceId;
    /**
     * The getter is named getIsDefault, so Jackson sees the property under the name isDefault.
     */
    private boolean isDefault;
    private List<SurveyDisplayInfo> choiceDisplayInfos;

    public Choice() {
    }

    protected Choice(Parcel in) {
        choiceId = in.readString();
        // Read in the order writeToParcel writes: id, then the flag byte (nonzero means true),
        // then the display infos.
        isDefault = in.readByte() != 0;
        choiceDisplayInfos = in.createTypedArrayList(SurveyDisplayInfo.CREATOR);
    }

    public static final Creator<Choice> CREATOR = new Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel in) {
            return new Choice(in);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(choiceId);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        // A null list is written as null and read back as null, not as empty.
        dest.writeTypedList(choiceDisplayInfos);
    }

    public String getChoiceId() {
        return choiceId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public List<SurveyDisplayInfo> getChoiceDisplayInfos() {
        return choiceDisplayInfos;
    }
}
