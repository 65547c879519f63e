/*
 * Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core / tweet-composer): no registry
 * reachable here serves it. Twitter is a sign-in and sharing service: in this stand-in no user is
 * ever signed in. authorize answers failure at once: there is no login screen.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs a user in to Twitter.
 */
public class TwitterAuthClient {

    private static final String TAG = TwitterAuthClient.class.getSimpleName();

    private static final int REQUEST_CODE = 140;

    public TwitterAuthClient() {
    }

    /**
     * Asks the user to sign in: no one can, so the callback fails.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Log.d(TAG, "authorize: no Twitter sign-in in this stand-in");
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }

    /**
     * Request code of the login screen's activity result.
     */
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * Takes the login screen's activity result; none is ever started here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
    }
}
