/*
 * Displays one image, loaded from the URL set by setSelectedInfoImageUrl, with a progress view
 * that is hidden once loading ends, and a close button. The URL must be set before the view is
 * first created, because onCreateView reads it only on its first, inflating call. An empty URL
 * skips loading and shows the default drawable at once. Otherwise ImageLoader loads the image
 * asynchronously, and its listener hides the spinner and, on failure, sets the default image.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows an item's special info image (the URL held in the item's special info extended attribute)
 * in a dialog with a close button.
 */
public class SpecialInfoFragment extends DialogFragment {

    private static final String TAG = SpecialInfoFragment.class.getSimpleName();

    private View rootView;
    /**
     * Read once, when the view is first inflated; an empty value selects the default image without
     * any load.
     */
    private String selectedInfoImageUrl;

    public void setSelectedInfoImageUrl(String selectedInfoImageUrl) {
        this.selectedInfoImageUrl = selectedInfoImageUrl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so a URL set after this point is never loaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_special_info, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                // Requested before the dialog receives its content view, because a window feature
                // cannot be added after that.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            // Both views are final so that the anonymous loading listener below can reach them.
            final ImageView infoImageView = (ImageView) rootView.findViewById(R.id.special_info_image);
            final View progressView = rootView.findViewById(R.id.special_info_progress);
            if (CommonUtils.isStringEmpty(selectedInfoImageUrl)) {
                progressView.setVisibility(View.GONE);
                infoImageView.setImageResource(R.drawable.default_image);
            } else {
                // The spinner stays until the image arrives; a failed load shows the default image.
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(selectedInfoImageUrl), infoImageView,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.d(TAG, "Special info image not loaded: " + imageUri);
                                progressView.setVisibility(View.GONE);
                                // The default drawable replaces whatever the loader left in the
                                // view, so a failed load ends the same way as the empty-URL case.
                                infoImageView.setImageResource(R.drawable.default_image);
                            }
                        });
            }

            rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the dialog takes the full width and a height that fits its
        // content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }
}
