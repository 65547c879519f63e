package com.ce.sdk.services.imageutil;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.imageutil.RetrieveGIFImageIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches images for list rows and detail screens and says whether each is a GIF, handing over the
 * bytes of GIFs (other images are left to the app's image loader). Each call carries its own
 * listener, so many requests can be pending at once.
 */
public class RetrieveGIFImageService extends Service {

    private LocalBinder<? extends Service> binder;

    /**
     * The listeners of the pending requests, by request id.
     */
    private final Map<Integer, RetrieveGIFImageListener> pendingListeners = new HashMap<>();

    private int lastRequestId;

    private final BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            RetrieveGIFImageListener listener = pendingListeners.remove(bundle.getInt(RetrieveGIFImageIntentService.EXTRA_REQUEST_ID));
            if (listener == null) {
                return;
            }
            if (bundle.getBoolean("is_error")) {
                listener.onRetrieveGIFImageError(new IncentivioException(1004, bundle.getString("incentivio_code"),
                        bundle.getString("incentivio_message")));
                return;
            }
            boolean gif = bundle.getBoolean(RetrieveGIFImageIntentService.EXTRA_IS_GIF);
            listener.onImageTypeReceived(gif);
            if (gif) {
                listener.onRetrieveGIFImageSuccess(bundle.getString(RetrieveGIFImageIntentService.EXTRA_IMAGE_KEY),
                        bundle.getByteArray(RetrieveGIFImageIntentService.EXTRA_IMAGE_DATA));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(imageBroadcastReceiver,
                new IntentFilter(RetrieveGIFImageIntentService.ACTION_RETRIEVE_IMAGE));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Fetches the image named by imageKey (a media id, a "/media" path or a full URL). The listener
     * first gets onImageTypeReceived, then, for a GIF, onRetrieveGIFImageSuccess with the key and
     * the bytes.
     */
    public void getImageData(String imageKey, RetrieveGIFImageListener listener) throws IncentivioException {
        if (listener == null) {
            throw new IncentivioException(1002, "RetrieveGIFImageListener is null", "RetrieveGIFImageListener is not set.");
        }
        int requestId = ++lastRequestId;
        pendingListeners.put(requestId, listener);
        Intent intent = new Intent(this, RetrieveGIFImageIntentService.class);
        intent.putExtra(RetrieveGIFImageIntentService.EXTRA_IMAGE_KEY, imageKey);
        intent.putExtra(RetrieveGIFImageIntentService.EXTRA_REQUEST_ID, requestId);
        startService(intent);
    }
}
