/*
 * Holds a store's pickup and delivery availability as parsed from JSON, and lets it pass between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel are a pair and must
 * move the same fields in the same order: the pickup flags, first pickup time, pickup time map and
 * pickup off days, then the three delivery flags, first delivery time, delivery time map and
 * delivery off days. Each map is written as a count followed by key and array pairs, with -1
 * marking a null map. The getters return the held fields themselves, not copies.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * When a store takes pickup and delivery orders: per date (yyyy-MM-dd) the times (HH:mm:ss) that
 * can be chosen, the first one (yyyy-MM-dd'T'HH:mm:ss) and the days it does not take them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityResponse implements Parcelable {

    private boolean pickupAvailable;
    private boolean pickupAsapAvailable;
    private String firstAvailablePickupTime;
    private Map<String, String[]> pickupAvailableTimes;
    private List<String> pickupOffDays;
    private boolean deliveryAvailable;
    private boolean withinDeliveryDistance;
    private boolean deliveryAsapAvailable;
    private String firstAvailableDeliveryTime;
    private Map<String, String[]> deliveryAvailableTimes;
    private List<String> deliveryOffDays;

    /**
     * No-argument constructor that leaves every boolean false and every reference null until
     * filled in; Jackson needs such a constructor to create the object before it sets the fields.
     */
    public OrderAvailabilityResponse() {

    }

    protected OrderAvailabilityResponse(Parcel in) {
        // Booleans travel as one byte each, and any nonzero byte reads back as true, which matches
        // the 1 or 0 that writeToParcel writes.
        pickupAvailable = in.readByte() != 0;
        pickupAsapAvailable = in.readByte() != 0;
        firstAvailablePickupTime = in.readString();
        // A count of -1 means the map was null when written, so the field stays null. A count of 0
        // gives an empty map, so null and empty stay distinct after the trip. For a map of two
        // dates the parcel holds 2, then a key and its times array, then the second key and its
        // array.
        int pickupAvailableTimesCount = in.readInt();
        if (pickupAvailableTimesCount >= 0) {
            // LinkedHashMap keeps the dates in the order they were written, which is the iteration
            // order of the map that was sent.
            pickupAvailableTimes = new LinkedHashMap<>(pickupAvailableTimesCount);
            for (int i = 0; i < pickupAvailableTimesCount; i++) {
                pickupAvailableTimes.put(in.readString(), in.createStringArray());
            }
        }
        // writeStringList marks a null list, so a null off-day list comes back as null rather than
        // as an empty list.
        pickupOffDays = in.createStringArrayList();
        deliveryAvailable = in.readByte() != 0;
        withinDeliveryDistance = in.readByte() != 0;
        deliveryAsapAvailable = in.readByte() != 0;
        firstAvailableDeliveryTime = in.readString();
        int deliveryAvailableTimesCount = in.readInt();
        if (deliveryAvailableTimesCount >= 0) {
            deliveryAvailableTimes = new LinkedHashMap<>(deliveryAvailableTimesCount);
            for (int i = 0; i < deliveryAvailableTimesCount; i++) {
                deliveryAvailableTimes.put(in.readString(), in.createStringArray());
            }
        }
        deliveryOffDays = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (pickupAvailable ? 1 : 0));
        dest.writeByte((byte) (pickupAsapAvailable ? 1 : 0));
        dest.writeString(firstAvailablePickupTime);
        // The size has to go before the entries so that the reader knows how many key and array
        // pairs follow.
        dest.writeInt(pickupAvailableTimes == null ? -1 : pickupAvailableTimes.size());
        if (pickupAvailableTimes != null) {
            for (Map.Entry<String, String[]> entry : pickupAvailableTimes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringArray(entry.getValue());
            }
        }
        dest.writeStringList(pickupOffDays);
        dest.writeByte((byte) (deliveryAvailable ? 1 : 0));
        dest.writeByte((byte) (withinDeliveryDistance ? 1 : 0));
        dest.writeByte((byte) (deliveryAsapAvailable ? 1 : 0));
        dest.writeString(firstAvailableDeliveryTime);
        dest.writeInt(deliveryAvailableTimes == null ? -1 : deliveryAvailableTimes.size());
        if (deliveryAvailableTimes != null) {
            for (Map.Entry<String, String[]> entry : deliveryAvailableTimes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringArray(entry.getValue());
            }
        }
        dest.writeStringList(deliveryOffDays);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name when it rebuilds the object from a Parcel, and newArray
     * supplies arrays of this type.
     */
    public static final Creator<OrderAvailabilityResponse> CREATOR = new Creator<OrderAvailabilityResponse>() {
        @Override
        public OrderAvailabilityResponse createFromParcel(Parcel in) {
            return new OrderAvailabilityResponse(in);
        }

        @Override
        public OrderAvailabilityResponse[] newArray(int size) {
            return new OrderAvailabilityResponse[size];
        }
    };

    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    public boolean isPickupAsapAvailable() {
        return pickupAsapAvailable;
    }

    public String getFirstAvailablePickupTime() {
        return firstAvailablePickupTime;
    }

    public Map<String, String[]> getPickupAvailableTimes() {
        return pickupAvailableTimes;
    }

    public List<String> getPickupOffDays() {
        return pickupOffDays;
    }

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public boolean isWithinDeliveryDistance() {
        return withinDeliveryDistance;
    }

    public boolean isDeliveryAsapAvailable() {
        return deliveryAsapAvailable;
    }

    public String getFirstAvailableDeliveryTime() {
        return firstAvailableDeliveryTime;
    }

    public Map<String, String[]> getDeliveryAvailableTimes() {
        return deliveryAvailableTimes;
    }

    public List<String> getDeliveryOffDays() {
        return deliveryOffDays;
    }
}
