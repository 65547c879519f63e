package com.ce.android.base.app.model;

/**
 * A beacon region a brand can list for proximity detection (see
 * IBrandProperties.getBeaconRegions()). The app only passes these around as a list; no member is
 * read yet.
 */
public class Beacon {
}
