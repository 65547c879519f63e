/*
 * Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core / tweet-composer): no registry
 * reachable here serves it. Twitter is a sign-in and sharing service: in this stand-in no user is
 * ever signed in.
 */
package com.twitter.sdk.android.core;

/**
 * Where Twitter Kit writes its log.
 */
public interface Logger {

    void d(String tag, String text);
}
