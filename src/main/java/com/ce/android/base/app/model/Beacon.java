package com.ce.android.base.app.model;

/**
 * A beacon region a brand can list for proximity detection (see
 * IBrandProperties.getBeaconRegions()): the iBeacon it matches (proximity UUID, major, minor) and
 * the offer a sighting of it brings.
 */
public class Beacon {

    private String uuid;
    private int major;
    private int minor;
    private String offerId;

    public Beacon(String uuid, int major, int minor, String offerId) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.offerId = offerId;
    }

    /**
     * The beacon id, the key of the application's beacon list.
     */
    public String getBeaconId() {
        return uuid + ":" + major + ":" + minor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getOfferId() {
        return offerId;
    }
}
