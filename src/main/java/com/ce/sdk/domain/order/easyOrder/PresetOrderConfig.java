/*
 * Describes a preset order as the backend returns it, read from JSON and exposed only through
 * getters. The selection modes and the requested date and time are plain strings, so callers
 * decide what each mode means. The Parcel form writes nine strings, then the delivery info, then
 * the confirmation flag as a byte. The constructor reads them back in that same order.
 */
package com.ce.sdk.domain.order.easyOrder;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.order.DeliveryInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A preset ("easy") order looked up by its short code: store, order type, date and time
 * selection modes (TODAY, FIXED; ASAP, FIXED), delivery info and instructions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PresetOrderConfig implements Parcelable {

    private String presetOrderConfigId;
    private String locationId;
    private String orderType;
    private String restrictionType;
    /**
     * Mode strings are not checked against any set of values, so an unexpected mode is kept as
     * received.
     */
    private String dateSelectionMode;
    private String timeSelectionMode;
    /**
     * The date and time stay as unparsed strings, and neither is validated against the selection
     * modes.
     */
    private String requestedFulfillDate;
    private String requestedFulfillTime;
    private String orderInstructions;
    private DeliveryInfo deliveryInfo;
    /**
     * Written to the Parcel as a byte: 1 for true and 0 for false.
     */
    private boolean displayPresetValueConfirmationPage;

    public PresetOrderConfig() {

    }

    protected PresetOrderConfig(Parcel in) {
        presetOrderConfigId = in.readString();
        locationId = in.readString();
        orderType = in.readString();
        restrictionType = in.readString();
        dateSelectionMode = in.readString();
        timeSelectionMode = in.readString();
        requestedFulfillDate = in.readString();
        requestedFulfillTime = in.readString();
        orderInstructions = in.readString();
        // DeliveryInfo comes from the order package. readParcelable returns null when the config
        // was written without delivery info.
        deliveryInfo = in.readParcelable(DeliveryInfo.class.getClassLoader());
        // Read last because writeToParcel writes it last. Any nonzero byte reads back as true.
        displayPresetValueConfirmationPage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(presetOrderConfigId);
        dest.writeString(locationId);
        dest.writeString(orderType);
        dest.writeString(restrictionType);
        dest.writeString(dateSelectionMode);
        dest.writeString(timeSelectionMode);
        dest.writeString(requestedFulfillDate);
        dest.writeString(requestedFulfillTime);
        dest.writeString(orderInstructions);
        dest.writeParcelable(deliveryInfo, flags);
        dest.writeByte((byte) (displayPresetValueConfirmationPage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PresetOrderConfig> CREATOR = new Creator<PresetOrderConfig>() {
        @Override
        public PresetOrderConfig createFromParcel(Parcel in) {
            return new PresetOrderConfig(in);
        }

        @Override
        public PresetOrderConfig[] newArray(int size) {
            return new PresetOrderConfig[size];
        }
    };

    public String getPresetOrderConfigId() {
        return presetOrderConfigId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getRestrictionType() {
        return restrictionType;
    }

    public String getDateSelectionMode() {
        return dateSelectionMode;
    }

    public String getTimeSelectionMode() {
        return timeSelectionMode;
    }

    public String getRequestedFulfillDate() {
        return requestedFulfillDate;
    }

    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    public String getOrderInstructions() {
        return orderInstructions;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    /**
     * Returns the flag as it was restored from JSON or from the Parcel byte.
     */
    public boolean getDisplayPresetValueConfirmationPage() {
        return displayPresetValueConfirmationPage;
    }
}
