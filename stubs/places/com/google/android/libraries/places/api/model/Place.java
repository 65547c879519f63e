/*
 * Stand-in for the Places SDK for Android, old widget API
 * (com.google.android.libraries.places:places 2.x/3.x): no registry reachable here serves it (only
 * 6.x, which lacks this API). Google's Places service is a host: this stand-in lets the app's own
 * address code run to its end. A place here is what the user typed: its name and address are the
 * text of the search, it has no id, phone or website, and coordinates only when the caller gave
 * them (see AutocompleteActivity).
 */
package com.google.android.libraries.places.api.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * A picked place.
 */
public class Place {

    /**
     * The fields of a place a search can ask for.
     */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return null;
    }

    public Uri getWebsiteUri() {
        return null;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
