/*
 * Shows the brand's blog URL in a WebView with back, forward and refresh buttons. A private
 * WebViewClient keeps links inside the WebView and shows a progress dialog while a page loads.
 * After each load it injects a script from the app's assets, when a top-level blog asset folder
 * exists, and then updates the arrow buttons. The arrow states are recomputed from the WebView
 * history after every finished page, because both button taps and in-page links change that
 * history.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class BlogWebViewFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = BlogWebViewFragment.class.getSimpleName();
	private static final String ASSET_BLOG_FOLDER_NAME = "blog";
	private static final String ASSET_BLOG_JS_FILE_NAME = "blog_web_view_updates.js";
	/**
	 * This field is non-null only while a dialog is up. stopProgressDialog clears it, so the next
	 * page load creates a new dialog.
	 */
	private ProgressDialog progressDialog = null;
	private WebView blogWebView = null;
	private ImageButton backButton, forwardButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_blog_web_view, container, false);

		blogWebView = (WebView) rootView.findViewById(R.id.fragment_blog_web_view);
		// The custom client is set before loadUrl so that the first page also gets the dialog and
		// the script injection.
		blogWebView.setWebViewClient(new CustomWebViewClient());
		blogWebView.setWebChromeClient(new WebChromeClient());
		blogWebView.getSettings().setLoadsImagesAutomatically(true);
		// JavaScript must be enabled for the injected asset script to run.
		blogWebView.getSettings().setJavaScriptEnabled(true);
		blogWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		blogWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		blogWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// A fully transparent background lets the layout behind the WebView show through.
		blogWebView.setBackgroundColor(0x00000000);
		// Loading starts before the buttons are looked up. Page callbacks run later on the main
		// thread, so initButtons in onPageFinished finds them already assigned.
		String blogURLString = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBlogURL();
		blogWebView.loadUrl(blogURLString);

		backButton = (ImageButton) rootView.findViewById(R.id.fragment_blog_view_button_back);
		backButton.setOnClickListener(this);
		forwardButton = (ImageButton) rootView.findViewById(R.id.fragment_blog_view_button_forward);
		forwardButton.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_blog_view_button_refresh).setOnClickListener(this);

		// There is no history yet, so both arrows start dimmed and disabled.
		initButtons();

		return rootView;
	}

	/**
	 * Each arrow is set to full opacity and enabled when the WebView can move in that direction,
	 * and to half opacity and disabled otherwise.
	 */
	private void initButtons() {

		if (blogWebView != null && blogWebView.canGoBack()) {
			backButton.setAlpha(1.0f);
			backButton.setEnabled(true);
			backButton.setClickable(true);
		}
		else {
			backButton.setAlpha(0.5f);
			backButton.setEnabled(false);
			backButton.setClickable(false);
		}

		if (blogWebView != null && blogWebView.canGoForward()) {
			forwardButton.setAlpha(1.0f);
			forwardButton.setEnabled(true);
			forwardButton.setClickable(true);
		}
		else {
			forwardButton.setAlpha(0.5f);
			forwardButton.setEnabled(false);
			forwardButton.setClickable(false);
		}
	}

	private void showProgressDialog() {

		// The null check stops a second dialog from opening when onPageStarted fires again before
		// the first load finishes. The activity check avoids building a dialog after the fragment
		// is detached.
		if (progressDialog == null && getActivity() != null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.requestWindowFeature(1);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {

		// Only a dialog that is currently showing is dismissed and forgotten.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Hooks the WebView's page lifecycle to drive the progress dialog, the script injection and
	 * the arrow buttons.
	 */
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Loading URL:" + url);

			// Every non-javascript URL is loaded in this same WebView. Returning true means the
			// system never hands the link elsewhere. A javascript: URL is consumed here and not
			// loaded.
			if (!url.startsWith("javascript:")) {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Started Loading URL:" + url);
			showProgressDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Finished Loading URL:" + url);
			try {
				// Lists the root of the assets directory. The script is read only when a top-level
				// entry named blog exists.
				List<String> fileList = Arrays.asList(view.getContext().getAssets().list(""));

				if (fileList.contains(ASSET_BLOG_FOLDER_NAME)) {

					String result = getFileContentFromFile();

					if (result != null) {
						// Runs the asset script inside the loaded page by loading it as a
						// javascript: URL.
						view.loadUrl("javascript:" + result);
					}
				}
			}
			catch (IOException e) {
				Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient:IOException] Exception Occurred:" + e.getMessage());
				e.printStackTrace();
			}

			// This runs after every page, so the arrows reflect a history that includes this load.
			initButtons();
			stopProgressDialog();

			super.onPageFinished(view, url);
		}

		/**
		 * Reads blog/blog_web_view_updates.js from assets using the platform default charset. It
		 * returns null if the file cannot be opened or read.
		 */
		private String getFileContentFromFile() {

			AssetManager assetManager = blogWebView.getContext().getAssets();
			InputStream inputStream = null;

			try {
				inputStream = assetManager.open(ASSET_BLOG_FOLDER_NAME + File.separator + ASSET_BLOG_JS_FILE_NAME);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				StringBuilder stringBuilder = new StringBuilder();
				String line;

				while ((line = bufferedReader.readLine()) != null) {
					// readLine strips line breaks, so the lines are joined with no separator. For
					// example, the lines "a();" and "b();" become "a();b();".
					stringBuilder.append(line);
				}

				inputStream.close();

				return stringBuilder.toString();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	@Override
	public void onClick(View view) {

		// Dispatches on the view id. Each action rechecks the WebView and its history, so a tap on
		// a button with a stale state does nothing.
		final int viewID = view.getId();

		if (viewID == R.id.fragment_blog_view_button_back) {

			if (blogWebView != null && blogWebView.canGoBack()) {
				blogWebView.goBack();
			}

		}
		else if (viewID == R.id.fragment_blog_view_button_forward) {

			if (blogWebView != null && blogWebView.canGoForward()) {
				blogWebView.goForward();
			}

		}
		else if (viewID == R.id.fragment_blog_view_button_refresh) {

			if (blogWebView != null) {
				// A reload fires onPageStarted and onPageFinished again, so the dialog and the
				// script injection repeat.
				blogWebView.reload();
			}
		}
	}

}
