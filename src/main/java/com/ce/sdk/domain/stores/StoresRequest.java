/*
 * Carries a store search's paging, location, radius and two flags as a value that has no setters
 * and can pass between Android components as a Parcel. Values come in only through the
 * constructors and go out through getters. writeToParcel and the Parcel constructor must keep the
 * same field order: paging, location, radius, catering, menuBrowsing. If the orders differ, every
 * later field is read back misaligned.
 */
package com.ce.sdk.domain.stores;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;

/**
 * Asks for the stores within a radius (meters) of a location, one page at a time; catering asks
 * only for stores that take catering orders.
 */
public class StoresRequest implements Parcelable {

    private Paging paging;
    private Location location;
    private int radius;
    private boolean catering;
    private boolean menuBrowsing;

    /**
     * Without paging: the first page holds every store within the radius.
     */
    public StoresRequest(Location location, int radius, boolean catering, boolean menuBrowsing) {
        // Delegates with a freshly made Paging object, so getPaging never returns null for
        // requests built this way.
        this(new Paging(), location, radius, catering, menuBrowsing);
    }

    /**
     * Stores the arguments as given, with no checks. A null paging or location is written by
     * writeParcelable as null and read back as null.
     */
    public StoresRequest(Paging paging, Location location, int radius, boolean catering, boolean menuBrowsing) {
        this.paging = paging;
        this.location = location;
        this.radius = radius;
        this.catering = catering;
        this.menuBrowsing = menuBrowsing;
    }

    protected StoresRequest(Parcel in) {
        // Reads in exactly the order writeToParcel writes, and resolves each Parcelable with its
        // own class's loader.
        paging = in.readParcelable(Paging.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        radius = in.readInt();
        // Any nonzero byte counts as true, and writeToParcel writes only 0 or 1.
        catering = in.readByte() != 0;
        menuBrowsing = in.readByte() != 0;
    }

    public static final Creator<StoresRequest> CREATOR = new Creator<StoresRequest>() {
        @Override
        public StoresRequest createFromParcel(Parcel in) {
            return new StoresRequest(in);
        }

        @Override
        public StoresRequest[] newArray(int size) {
            return new StoresRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paging, flags);
        dest.writeParcelable(location, flags);
        dest.writeInt(radius);
        // Booleans travel as one byte each: 1 for true, 0 for false.
        dest.writeByte((byte) (catering ? 1 : 0));
        dest.writeByte((byte) (menuBrowsing ? 1 : 0));
    }

    public Paging getPaging() {
        return paging;
    }

    public Location getLocation() {
        return location;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isCatering() {
        return catering;
    }

    public boolean isMenuBrowsing() {
        return menuBrowsing;
    }
}
