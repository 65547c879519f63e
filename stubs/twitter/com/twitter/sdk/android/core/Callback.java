/*
 * Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core / tweet-composer): no registry
 * reachable here serves it. Twitter is a sign-in and sharing service: in this stand-in no user is
 * ever signed in.
 */
package com.twitter.sdk.android.core;

/**
 * Answer of an asynchronous Twitter call.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
