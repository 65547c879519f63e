/*
 * Supplies ViewPager pages, one for each image key in the list, each inflated from a layout
 * holding a plain ImageView and a GifImageView. For each page it asks RetrieveGIFImageService for
 * the image by key. The service reports whether the image is a GIF: GIF bytes are played in the
 * GIF view, and otherwise the still image is loaded through ImageLoader from a URI built from the
 * key. Pages are removed on destroy, and no pager state is saved or restored.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<String> images;
	/**
	 * Fetched once when the adapter is built; if it is null, pages are inflated with no image
	 * loading at all.
	 */
	private RetrieveGIFImageService retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();

	private static final String TAG = "ImageSliderAdapter";
	Uri bmpUri;

	public ImageSliderAdapter(Context context, List<String> images) {
		this.context = context;
		this.images = images;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	public String getCurrentImage(int currentPos) {
		return images.get(currentPos);
	}

	public Uri getBmpUri() {
		return bmpUri;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's root view as its key object, so matching is a direct
		// view comparison.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = layoutInflater.inflate(R.layout.product_image_slide, view, false);

		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.product_image);
		GifImageView gifView = (GifImageView)imageLayout.findViewById(R.id.product_image_gif);

		// The key is turned into a full URI up front for the still-image path, while the GIF
		// service is queried with the raw key.
		initGifView(position, CommonUtils.generateImageUri(images.get(position)), gifView, imageView);

		view.addView(imageLayout, 0);

		return imageLayout;
	}

	/**
	 * Both state hooks do nothing, so the pager keeps no adapter state across recreation.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	private void initGifView(int position, final String alternativeUrl, final GifImageView gifImageView, final ImageView imgView) {
		try {
			final String imageKey = images.get(position);
			if (retrieveGIFImageService != null) {
				Log.v(TAG, "Image Key: " + imageKey);
				retrieveGIFImageService.getImageData(imageKey, new RetrieveGIFImageListener() {

					@Override
					public void onRetrieveGIFImageSuccess(String imageService_key, final byte[] imageData) {
						// Results for other keys are ignored, since this listener only updates
						// this page's views.
						if (imageService_key.equals(imageKey)) {
							// The Handler binds to the Looper of the thread that delivers this
							// callback; after a 100 ms delay the bytes are applied, the GIF view
							// replaces the image view and the animation starts.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									gifImageView.setBytes(imageData);
									gifImageView.setVisibility(GifImageView.VISIBLE);
									imgView.setVisibility(View.GONE);
									gifImageView.startAnimation();
								}
							}, 100);
						}
					}

					@Override
					public void onImageTypeReceived(boolean isGifImage) {
						Log.v(TAG, "IS GIF : " + isGifImage);
						if (isGifImage) {
							imgView.setVisibility(View.GONE);
							gifImageView.setVisibility(GifImageView.VISIBLE);
						} else {
							ImageLoader.getInstance().displayImage(alternativeUrl, imgView, new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									ImageView imageView = (ImageView) view;

									// Landscape bitmaps fill the page by cropping; portrait or
									// square ones are fitted whole.
									if (loadedImage.getWidth() > loadedImage.getHeight()) {
										imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									} else {
										imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									// On failure the default store image is shown, cropped to fill
									// the page.
									super.onLoadingFailed(imageUri, view, failReason);
									ImageView imageView = (ImageView) view;
									imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

									imageView.setImageResource(R.drawable.img_store_default);
								}
							});
							imgView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onRetrieveGIFImageError(final IncentivioException error) {
						// Errors are only logged, leaving the page as inflated.
						Log.i(TAG, "onRetrieveGIFImageFile message:" + error.getErrorMessage());
					}
				});
			}
		} catch (IncentivioException incentivioException) {
			// Exceptions thrown by getImageData are logged, and the page stays without an image.
			Log.e(TAG, "Exception Occured[GIF Image Loader]:" + incentivioException.getLocalizedMessage());
			incentivioException.printStackTrace();
		}

	}

}
