/*
 * Carries a device's type, id and push registration id. Jackson serialises it straight from the
 * private fields (field visibility ANY), because deviceType and registrationId have no getters. It
 * also travels as a Parcelable whose read order mirrors its write order.
 */
package com.ce.sdk.domain.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A device to register for push messages: its type, its unique id and its push registration id.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DeviceRegisterRequest implements Parcelable {

    private String deviceType;
    private String deviceId;
    /**
     * Stays null after construction until setRegistrationId is called; writeString and readString
     * carry a null through a parcel unchanged.
     */
    private String registrationId;

    public DeviceRegisterRequest(String deviceType, String deviceId) {
        this.deviceType = deviceType;
        this.deviceId = deviceId;
    }

    /**
     * Must read the three strings in the same order writeToParcel writes them, or each value lands
     * in the wrong field.
     */
    protected DeviceRegisterRequest(Parcel in) {
        deviceType = in.readString();
        deviceId = in.readString();
        registrationId = in.readString();
    }

    public static final Creator<DeviceRegisterRequest> CREATOR = new Creator<DeviceRegisterRequest>() {
        @Override
        public DeviceRegisterRequest createFromParcel(Parcel in) {
            return new DeviceRegisterRequest(in);
        }

        @Override
        public DeviceRegisterRequest[] newArray(int size) {
            return new DeviceRegisterRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceType);
        dest.writeString(deviceId);
        dest.writeString(registrationId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
