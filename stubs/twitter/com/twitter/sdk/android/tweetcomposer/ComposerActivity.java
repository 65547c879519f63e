/*
 * Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core / tweet-composer): no registry
 * reachable here serves it. Twitter is a sign-in and sharing service: in this stand-in no user is
 * ever signed in. The composer needs a signed-in session, so this activity posts nothing: it
 * answers TWEET_COMPOSE_CANCEL and finishes. Declare it in the app manifest.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * The tweet composer screen.
 */
public class ComposerActivity extends Activity {

    private static final String ACTION_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent(ACTION_CANCEL).setPackage(getPackageName()));
        finish();
    }

    /**
     * Builds the composer's Intent.
     */
    public static class Builder {

        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class)
                    .putExtra("EXTRA_USER_NAME", session == null ? null : session.getUserName())
                    .putExtra("EXTRA_TWEET_TEXT", text)
                    .putExtra("EXTRA_IMAGE_URI", image);
        }
    }
}
