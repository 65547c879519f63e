package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A pickup or delivery option of a store (for example curbside), with the information field the
 * user fills in for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOptions implements Parcelable {

    private int displayRank;
    private String title;
    private String optionName;
    private String instructions;
    private String informationField;
    private String errorMessageIfInformationFieldIsEmpty;

    public OrderOptions() {
    }

    protected OrderOptions(Parcel in) {
        displayRank = in.readInt();
        title = in.readString();
        optionName = in.readString();
        instructions = in.readString();
        informationField = in.readString();
        errorMessageIfInformationFieldIsEmpty = in.readString();
    }

    public static final Creator<OrderOptions> CREATOR = new Creator<OrderOptions>() {
        @Override
        public OrderOptions createFromParcel(Parcel in) {
            return new OrderOptions(in);
        }

        @Override
        public OrderOptions[] newArray(int size) {
            return new OrderOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(displayRank);
        dest.writeString(title);
        dest.writeString(optionName);
        dest.writeString(instructions);
        dest.writeString(informationField);
        dest.writeString(errorMessageIfInformationFieldIsEmpty);
    }

    public int getDisplayRank() {
        return displayRank;
    }

    public String getTitle() {
        return title;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getInformationField() {
        return informationField;
    }

    public String getErrorMessageIfInformationFieldIsEmpty() {
        return errorMessageIfInformationFieldIsEmpty;
    }
}
