package com.ce.sdk.services.imageutil;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of one {@link RetrieveGIFImageService#getImageData} call: first whether the
 * image is a GIF, then, for a GIF, its bytes.
 */
public interface RetrieveGIFImageListener {

    void onRetrieveGIFImageSuccess(String imageKey, byte[] imageData);

    void onImageTypeReceived(boolean gif);

    void onRetrieveGIFImageError(IncentivioException exception);
}
