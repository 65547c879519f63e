/*
 * Holds an option name and its information text, which Jackson fills from JSON while skipping
 * unknown properties, and which can cross Android components as a Parcelable made of the two
 * strings.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOptionInfo implements Parcelable {

    private String optionName;
    private String information;

    public OrderOptionInfo() {

    }

    /**
     * Reads optionName then information, the same order writeToParcel uses; swapping one side only
     * would swap the two fields.
     */
    protected OrderOptionInfo(Parcel in) {
        optionName = in.readString();
        information = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optionName);
        dest.writeString(information);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<OrderOptionInfo> CREATOR = new Creator<OrderOptionInfo>() {

        @Override
        public OrderOptionInfo createFromParcel(Parcel in) {
            return new OrderOptionInfo(in);
        }

        @Override
        public OrderOptionInfo[] newArray(int size) {
            return new OrderOptionInfo[size];
        }
    };

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
