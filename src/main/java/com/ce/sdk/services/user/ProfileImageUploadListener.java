package com.ce.sdk.services.user;

/**
 * Receives the URL of an uploaded profile image, or the failure.
 */
public interface ProfileImageUploadListener {

    void onImageUploadSuccess(String imageUrl);

    void OnImageUploadError();
}
