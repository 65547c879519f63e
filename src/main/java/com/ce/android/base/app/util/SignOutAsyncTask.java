package com.ce.android.base.app.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;

/**
 * Signs the user out on this device: the stored sign-in data is removed off the main thread
 * (see {@link CommonUtils#clearLoginCredentials}), then the session, its refresh alarm and the
 * cache are cleared (see {@link IncentivioAplication#clearAuthenticationSession()}). Used before
 * sending the user to the store for a required upgrade.
 */
public class SignOutAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = SignOutAsyncTask.class.getSimpleName();

    private final Activity activity;

    public SignOutAsyncTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CommonUtils.clearLoginCredentials((IncentivioAplication) activity.getApplication());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ((IncentivioAplication) activity.getApplication()).clearAuthenticationSession();
        Log.d(TAG, "Signed out.");
    }
}
