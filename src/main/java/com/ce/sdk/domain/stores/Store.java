package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A store: where it is, how far from the searched point (meters), its texts, and how it takes
 * pickup and delivery orders (hours, options, processing times, order value limits). Stores are
 * equal when their ids are, and sort nearest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Parcelable, Comparable<Store> {

    private String storeId;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String phoneNumber;
    private String timeZone;
    private double latitude;
    private double longitude;
    private double distance;
    private StoreAddress address;
    private List<DisplayInfo> displayInfo;
    private boolean pickupOrdersAccepted;
    private boolean deliveryOrdersAccepted;
    private boolean showPickupTimeSlots;
    private boolean showDeliveryTimeSlots;
    private boolean pickupAsapSupported;
    private boolean deliveryAsapSupported;
    private int pickupProcessingTime;
    private int deliveryProcessingTime;
    private int pickupAvailabilityInterval;
    private int deliveryAvailabilityInterval;
    private List<OrderHours> pickupOrderHours;
    private List<OrderHours> deliveryOrderHours;
    private List<OrderOptions> pickupOrderOptions;
    private List<OrderOptions> deliveryOrderOptions;
    private OrderValueLimits pickupOrderValueLimits;
    private OrderValueLimits deliveryOrderValueLimits;

    /**
     * The postal address of a store.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StoreAddress implements Parcelable {

        private String streetAddress1;
        private String streetAddress2;
        private String city;
        private String region;
        private String postalCode;

        public StoreAddress() {
        }

        protected StoreAddress(Parcel in) {
            streetAddress1 = in.readString();
            streetAddress2 = in.readString();
            city = in.readString();
            region = in.readString();
            postalCode = in.readString();
        }

        public static final Creator<StoreAddress> CREATOR = new Creator<StoreAddress>() {
            @Override
            public StoreAddress createFromParcel(Parcel in) {
                return new StoreAddress(in);
            }

            @Override
            public StoreAddress[] newArray(int size) {
                return new StoreAddress[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(streetAddress1);
            dest.writeString(streetAddress2);
            dest.writeString(city);
            dest.writeString(region);
            dest.writeString(postalCode);
        }

        public String getStreetAddress1() {
            return streetAddress1;
        }

        public String getStreetAddress2() {
            return streetAddress2;
        }

        public String getCity() {
            return city;
        }

        public String getRegion() {
            return region;
        }

        public String getPostalCode() {
            return postalCode;
        }
    }

    /**
     * The smallest and largest order value a store takes (thousandths of the currency unit; a
     * largest value of 0 means no limit) and the message that explains them, by language.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OrderValueLimits implements Parcelable {

        private long minOrderValue;
        private long maxOrderValue;
        private List<DisplayInfo> displayMessage;

        public OrderValueLimits() {
        }

        protected OrderValueLimits(Parcel in) {
            minOrderValue = in.readLong();
            maxOrderValue = in.readLong();
            displayMessage = in.createTypedArrayList(DisplayInfo.CREATOR);
        }

        public static final Creator<OrderValueLimits> CREATOR = new Creator<OrderValueLimits>() {
            @Override
            public OrderValueLimits createFromParcel(Parcel in) {
                return new OrderValueLimits(in);
            }

            @Override
            public OrderValueLimits[] newArray(int size) {
                return new OrderValueLimits[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(minOrderValue);
            dest.writeLong(maxOrderValue);
            dest.writeTypedList(displayMessage);
        }

        public long getMinOrderValue() {
            return minOrderValue;
        }

        public long getMaxOrderValue() {
            return maxOrderValue;
        }

        public List<DisplayInfo> getDisplayMessage() {
            return displayMessage;
        }
    }

    public Store() {
    }

    protected Store(Parcel in) {
        storeId = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        phoneNumber = in.readString();
        timeZone = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readDouble();
        address = in.readParcelable(StoreAddress.class.getClassLoader());
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        pickupOrdersAccepted = in.readByte() != 0;
        deliveryOrdersAccepted = in.readByte() != 0;
        showPickupTimeSlots = in.readByte() != 0;
        showDeliveryTimeSlots = in.readByte() != 0;
        pickupAsapSupported = in.readByte() != 0;
        deliveryAsapSupported = in.readByte() != 0;
        pickupProcessingTime = in.readInt();
        deliveryProcessingTime = in.readInt();
        pickupAvailabilityInterval = in.readInt();
        deliveryAvailabilityInterval = in.readInt();
        pickupOrderHours = in.createTypedArrayList(OrderHours.CREATOR);
        deliveryOrderHours = in.createTypedArrayList(OrderHours.CREATOR);
        pickupOrderOptions = in.createTypedArrayList(OrderOptions.CREATOR);
        deliveryOrderOptions = in.createTypedArrayList(OrderOptions.CREATOR);
        pickupOrderValueLimits = in.readParcelable(OrderValueLimits.class.getClassLoader());
        deliveryOrderValueLimits = in.readParcelable(OrderValueLimits.class.getClassLoader());
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeId);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(phoneNumber);
        dest.writeString(timeZone);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(distance);
        dest.writeParcelable(address, flags);
        dest.writeTypedList(displayInfo);
        dest.writeByte((byte) (pickupOrdersAccepted ? 1 : 0));
        dest.writeByte((byte) (deliveryOrdersAccepted ? 1 : 0));
        dest.writeByte((byte) (showPickupTimeSlots ? 1 : 0));
        dest.writeByte((byte) (showDeliveryTimeSlots ? 1 : 0));
        dest.writeByte((byte) (pickupAsapSupported ? 1 : 0));
        dest.writeByte((byte) (deliveryAsapSupported ? 1 : 0));
        dest.writeInt(pickupProcessingTime);
        dest.writeInt(deliveryProcessingTime);
        dest.writeInt(pickupAvailabilityInterval);
        dest.writeInt(deliveryAvailabilityInterval);
        dest.writeTypedList(pickupOrderHours);
        dest.writeTypedList(deliveryOrderHours);
        dest.writeTypedList(pickupOrderOptions);
        dest.writeTypedList(deliveryOrderOptions);
        dest.writeParcelable(pickupOrderValueLimits, flags);
        dest.writeParcelable(deliveryOrderValueLimits, flags);
    }

    /**
     * Nearest first.
     */
    @Override
    public int compareTo(Store other) {
        return Double.compare(distance, other.distance);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Store && storeId != null && storeId.equals(((Store) o).storeId);
    }

    @Override
    public int hashCode() {
        return storeId == null ? 0 : storeId.hashCode();
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Meters from the point the stores were searched around.
     */
    public double getDistance() {
        return distance;
    }

    public StoreAddress getAddress() {
        return address;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public boolean isPickupOrdersAccepted() {
        return pickupOrdersAccepted;
    }

    public boolean isDeliveryOrdersAccepted() {
        return deliveryOrdersAccepted;
    }

    public boolean isShowPickupTimeSlots() {
        return showPickupTimeSlots;
    }

    public boolean isShowDeliveryTimeSlots() {
        return showDeliveryTimeSlots;
    }

    public boolean isPickupAsapSupported() {
        return pickupAsapSupported;
    }

    public boolean isDeliveryAsapSupported() {
        return deliveryAsapSupported;
    }

    public int getPickupProcessingTime() {
        return pickupProcessingTime;
    }

    public int getDeliveryProcessingTime() {
        return deliveryProcessingTime;
    }

    public int getPickupAvailabilityInterval() {
        return pickupAvailabilityInterval;
    }

    public int getDeliveryAvailabilityInterval() {
        return deliveryAvailabilityInterval;
    }

    public List<OrderHours> getPickupOrderHours() {
        return pickupOrderHours;
    }

    public List<OrderHours> getDeliveryOrderHours() {
        return deliveryOrderHours;
    }

    public List<OrderOptions> getPickupOrderOptions() {
        return pickupOrderOptions;
    }

    public List<OrderOptions> getDeliveryOrderOptions() {
        return deliveryOrderOptions;
    }

    public OrderValueLimits getPickupOrderValueLimits() {
        return pickupOrderValueLimits;
    }

    public OrderValueLimits getDeliveryOrderValueLimits() {
        return deliveryOrderValueLimits;
    }
}
