/*
 * Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core / tweet-composer): no registry
 * reachable here serves it. Twitter is a sign-in and sharing service: in this stand-in no user is
 * ever signed in.
 */
package com.twitter.sdk.android.core;

/**
 * Initialises Twitter Kit with a configuration.
 */
public final class Twitter {

    private static final String TAG = "Twitter";

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        if (config.debug && config.logger != null) {
            config.logger.d(TAG, "Initialized for consumer key "
                    + (config.twitterAuthConfig == null ? null : config.twitterAuthConfig.getConsumerKey()));
        }
    }
}
