package com.ce.android.base.app.util.cache;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads images over HttpURLConnection (following redirects) for the image loader, and logs
 * how long after the screen started each image arrived ({@link ImageRefreshTimeManager}).
 */
public class URLConnectionImageDownloader extends BaseImageDownloader {

    private static final String TAG = URLConnectionImageDownloader.class.getSimpleName();

    public URLConnectionImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        InputStream stream = super.getStreamFromNetwork(imageUri, extra);
        Log.d(TAG, "Image " + imageUri + " at " + ImageRefreshTimeManager.getInstance().getElapsedTime() + " ms");
        return stream;
    }
}
