/*
 * Hands an image URI to UserIntentService for upload and reports the resulting URL through a
 * ProfileImageUploadListener. uploadImage needs the listener to be set first, then registers a
 * local receiver for the upload action and starts the intent service. The receiver treats a reply
 * carrying an image URL as success and anything else as failure, then unregisters itself after
 * that one reply. Unlike the counted services, it keeps no record of how many uploads are
 * outstanding.
 */
package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.user.UserIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Uploads a profile image and hands back the URL it is served from.
 */
public class ProfileImageUploadService extends Service {

    private static final String TAG = ProfileImageUploadService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;

    private ProfileImageUploadListener imageUploadListener;

    public ProfileImageUploadService() {

    }

    private BroadcastReceiver imageUploadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing bundle or missing URL extra both give null, which is reported as a
            // failure.
            String imageUrl = bundle == null ? null : bundle.getString(UserIntentService.EXTRA_IMAGE_URL);
            if (imageUrl != null) {
                imageUploadListener.onImageUploadSuccess(imageUrl);
            } else {
                // Only the server message, if any, is logged; the listener's error callback takes
                // no details.
                Log.d(TAG, "Image upload failed : " + (bundle == null ? null : bundle.getString("incentivio_message")));
                imageUploadListener.OnImageUploadError();
            }
            // Removed after each reply, so the next uploadImage call must register it again.
            LocalBroadcastManager.getInstance(ProfileImageUploadService.this).unregisterReceiver(imageUploadBroadcastReceiver);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregisters on destroy in case a reply never came.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageUploadBroadcastReceiver);
        super.onDestroy();
    }

    public void setImageUploadListener(ProfileImageUploadListener imageUploadListener) {
        this.imageUploadListener = imageUploadListener;
    }

    /**
     * Uploads the image the URI points at.
     */
    public void uploadImage(Uri imageUri) throws IncentivioException {
        // Checked before registering, so a failed call leaves no receiver behind.
        if (imageUploadListener == null) {
            throw new IncentivioException(1002, "ProfileImageUploadListener is null", "imageUploadListener is not set.");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(imageUploadBroadcastReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD));
        Intent intent = new Intent(this, UserIntentService.class);
        intent.putExtra("request_tag", Constants.BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD);
        intent.putExtra(UserIntentService.EXTRA_IMAGE_URI, imageUri);
        startService(intent);
    }
}
