package com.ce.android.base.app.util.cache;

import android.os.SystemClock;

/**
 * Times the image loading of the screen being built: each new screen or list resets it, and an
 * image's load is measured from that moment (see {@link URLConnectionImageDownloader}).
 */
public class ImageRefreshTimeManager {

    private static ImageRefreshTimeManager instance = null;

    private long startTime = SystemClock.elapsedRealtime();

    private ImageRefreshTimeManager() {
    }

    /**
     * Get the single instance of this class.
     *
     * @return The ImageRefreshTimeManager
     */
    public static synchronized ImageRefreshTimeManager getInstance() {
        if (instance == null) {
            instance = new ImageRefreshTimeManager();
        }
        return instance;
    }

    /**
     * Starts the timing again from zero.
     */
    public synchronized void reset() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return The milliseconds since the last reset.
     */
    public synchronized long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
