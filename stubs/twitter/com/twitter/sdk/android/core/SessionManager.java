/*
 * Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core / tweet-composer): no registry
 * reachable here serves it. Twitter is a sign-in and sharing service: in this stand-in no user is
 * ever signed in.
 */
package com.twitter.sdk.android.core;

/**
 * Keeps the signed-in user's session: there never is one here.
 */
public class SessionManager<T> {

    SessionManager() {
    }

    /**
     * The active session, or null when no user is signed in (always, in this stand-in).
     */
    public T getActiveSession() {
        return null;
    }
}
