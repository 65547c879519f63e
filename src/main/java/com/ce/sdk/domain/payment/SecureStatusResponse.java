/*
 * Holds the backend's answer to a 3-D Secure enrolment check; Jackson fills it, the getters read
 * it, and it can be copied through a Parcel.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The card's 3-D Secure enrolment ("Y", "N" or "U"), the risk transaction id and, when enrolled,
 * the issuer's form to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecureStatusResponse implements Parcelable {

    /**
     * The status stays a plain string, so a value other than "Y", "N" or "U" reaches callers
     * unchanged.
     */
    private String threeDSEnrollStatus;
    private String riskTransactionId;
    /**
     * The form is kept as the raw string the backend sent and is neither parsed nor checked here.
     */
    private String form3DS;

    public SecureStatusResponse() {

    }

    /**
     * Field order here must match writeToParcel: status, then risk transaction id, then the form.
     */
    protected SecureStatusResponse(Parcel in) {
        threeDSEnrollStatus = in.readString();
        riskTransactionId = in.readString();
        form3DS = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(threeDSEnrollStatus);
        dest.writeString(riskTransactionId);
        dest.writeString(form3DS);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecureStatusResponse> CREATOR = new Creator<SecureStatusResponse>() {
        @Override
        public SecureStatusResponse createFromParcel(Parcel in) {
            return new SecureStatusResponse(in);
        }

        @Override
        public SecureStatusResponse[] newArray(int size) {
            return new SecureStatusResponse[size];
        }
    };

    public String getThreeDSEnrollStatus() {
        return threeDSEnrollStatus;
    }

    public String getRiskTransactionId() {
        return riskTransactionId;
    }

    public String getForm3DS() {
        return form3DS;
    }
}
