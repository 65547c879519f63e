/*
 * Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core / tweet-composer): no registry
 * reachable here serves it. Twitter is a sign-in and sharing service: in this stand-in no user is
 * ever signed in.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Writes to the Android log at the given level (android.util.Log priorities) and above.
 */
public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void d(String tag, String text) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, text);
        }
    }
}
