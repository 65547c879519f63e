package com.ce.android.base.app.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * WebChromeClient that lets embedded videos (YouTube, Vimeo) go full screen: when the page asks
 * for a custom view, the normal content is hidden and the video view is shown in the video
 * container; hiding it (or the back button) restores the normal content. The screen is told about
 * each change through {@link ToggledFullscreenCallback}.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private static final String TAG = VideoEnabledWebChromeClient.class.getSimpleName();

    /**
     * Told when the video enters (true) or leaves (false) full screen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private boolean isVideoFullscreen = false;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * @param activityNonVideoView the content hidden while a video is full screen
     * @param activityVideoView    the (normally empty and hidden) container the video is shown in
     */
    public VideoEnabledWebChromeClient(FrameLayout activityNonVideoView, FrameLayout activityVideoView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d(TAG, "Video full screen");
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        isVideoFullscreen = true;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        Log.d(TAG, "Video left full screen");
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        isVideoFullscreen = false;
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /**
     * Leaves full screen if a video is full screen.
     *
     * @return true if the back press was used to leave full screen
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
