package com.ce.sdk.domain.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A test push message to send to one registered device.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TriggerPushRequest implements Parcelable {

    private String message;
    private String deviceType;
    private String deviceId;

    public TriggerPushRequest() {
    }

    protected TriggerPushRequest(Parcel in) {
        message = in.readString();
        deviceType = in.readString();
        deviceId = in.readString();
    }

    public static final Creator<TriggerPushRequest> CREATOR = new Creator<TriggerPushRequest>() {
        @Override
        public TriggerPushRequest createFromParcel(Parcel in) {
            return new TriggerPushRequest(in);
        }

        @Override
        public TriggerPushRequest[] newArray(int size) {
            return new TriggerPushRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(deviceType);
        dest.writeString(deviceId);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
