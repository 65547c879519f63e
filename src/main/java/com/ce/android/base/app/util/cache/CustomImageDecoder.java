package com.ce.android.base.app.util.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Decodes images for the image loader (sampled and scaled as the display options ask) and logs
 * the images that cannot be decoded, which then show the loader's failure image.
 */
public class CustomImageDecoder extends BaseImageDecoder {

    private static final String TAG = CustomImageDecoder.class.getSimpleName();

    /**
     * @param loggingEnabled Whether the loader's own decoding steps are logged.
     */
    public CustomImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        Bitmap bitmap = super.decode(decodingInfo);
        if (bitmap == null) {
            Log.d(TAG, "Image not decoded: " + decodingInfo.getImageUri());
        }
        return bitmap;
    }
}
