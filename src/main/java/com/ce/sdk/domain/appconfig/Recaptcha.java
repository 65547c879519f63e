/*
 * Holds the reCAPTCHA part of the app configuration: an on/off flag, a key string and a nested
 * EnableFor with four per-flow flags. All of it is filled from JSON with unknown properties
 * skipped. Both levels parcel their booleans as ints, with 0 for true and 1 for false, and the
 * outer class writes EnableFor as a nested Parcelable after the flag and key. Readers use the
 * getters; only the outer flag has a setter.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The reCAPTCHA settings: whether it is on, the site key, and the flows it guards.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Recaptcha implements Parcelable {

    private boolean isActive;
    private String keyId;
    private EnableFor enableFor;

    public static final Parcelable.Creator<Recaptcha> CREATOR = new Parcelable.Creator<Recaptcha>() {
        @Override
        public Recaptcha createFromParcel(Parcel in) {
            return new Recaptcha(in);
        }

        @Override
        public Recaptcha[] newArray(int size) {
            return new Recaptcha[size];
        }
    };

    public Recaptcha() {
    }

    private Recaptcha(Parcel parcel) {
        // Reads the flag, the key, then EnableFor, matching writeToParcel; a 0 reads as true.
        this.isActive = parcel.readInt() == 0;
        this.keyId = parcel.readString();
        // writeParcelable records the class name, so the reader needs a class loader that can find
        // EnableFor. A null enableFor is written as null and read back as null.
        this.enableFor = parcel.readParcelable(EnableFor.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.isActive ? 0 : 1);
        parcel.writeString(this.keyId);
        parcel.writeParcelable(this.enableFor, flags);
    }

    /**
     * Unlike the is* getters of the other flags, this one is named getIsActive, so the bean
     * property it exposes is isActive.
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public String getKeyId() {
        return keyId;
    }

    public EnableFor getEnableFor() {
        return enableFor;
    }

    /**
     * The flows a captcha token is asked for.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EnableFor implements Parcelable {

        /**
         * All four flags default to false, so a flow the JSON leaves out asks for no token.
         */
        private boolean login;
        private boolean createAccount;
        private boolean payment;
        private boolean addGiftCard;

        public static final Parcelable.Creator<EnableFor> CREATOR = new Parcelable.Creator<EnableFor>() {
            @Override
            public EnableFor createFromParcel(Parcel in) {
                return new EnableFor(in);
            }

            @Override
            public EnableFor[] newArray(int size) {
                return new EnableFor[size];
            }
        };

        public EnableFor() {
        }

        /**
         * Reads the four flags in field order, each 0 meaning true, mirroring writeToParcel.
         */
        private EnableFor(Parcel parcel) {
            this.login = parcel.readInt() == 0;
            this.createAccount = parcel.readInt() == 0;
            this.payment = parcel.readInt() == 0;
            this.addGiftCard = parcel.readInt() == 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.login ? 0 : 1);
            parcel.writeInt(this.createAccount ? 0 : 1);
            parcel.writeInt(this.payment ? 0 : 1);
            parcel.writeInt(this.addGiftCard ? 0 : 1);
        }

        public boolean isLogin() {
            return login;
        }

        public boolean isCreateAccount() {
            return createAccount;
        }

        public boolean isPayment() {
            return payment;
        }

        public boolean isAddGiftCard() {
            return addGiftCard;
        }
    }
}
