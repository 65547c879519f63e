package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView for embedded videos, used with {@link VideoEnabledWebChromeClient}: videos play inline
 * without a tap first, and a video still full screen when the view leaves the window is closed.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
        init();
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        videoEnabledWebChromeClient = client instanceof VideoEnabledWebChromeClient
                ? (VideoEnabledWebChromeClient) client : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (videoEnabledWebChromeClient != null) {
            videoEnabledWebChromeClient.onHideCustomView();
        }
        super.onDetachedFromWindow();
    }
}
