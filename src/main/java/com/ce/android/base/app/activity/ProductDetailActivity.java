/*
 * Builds a read-only product page from intent extras: the title goes to both the layout's own bar
 * and the page heading, the short and long descriptions fill their views, and the first medium
 * image, when given, is loaded into the product image through ImageLoader. The layout's back
 * button finishes the screen, and finish adds the back transition to every exit.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Read-only page of a catalog product that cannot be ordered from the app: its image, title and
 * descriptions, as GroupItemsActivity passes them in the extras.
 */
public class ProductDetailActivity extends Activity {

	/**
	 * Keys a caller must use for the extras; a missing string extra yields null from
	 * getStringExtra, and the TextView then shows nothing.
	 */
	public static final String EXTRA_TITLE = "TITLE_KEY";
	public static final String EXTRA_SHORT_DESCRIPTION = "SHORT_DESCRIPTION_KEY";
	public static final String EXTRA_LONG_DESCRIPTION = "LONG_DESCRIPTION_KEY";
	public static final String EXTRA_MEDIUM_IMAGE = "MEDIUM_IMAGE_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		// The layout carries its own title and back button, so the platform action bar is hidden
		// whenever the theme supplies one.
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		actionBarTitle.setText(title);
		// The activity title is set to the same text as the visible bar title.
		setTitle(title);
		ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleTextView = (TextView) findViewById(R.id.product_detail_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
		// Capitalisation follows a brand-wide switch read from CommonUtils rather than the
		// TextView style applied just above.
		titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
		titleTextView.setText(title);

		TextView shortDescriptionTextView = (TextView) findViewById(R.id.product_detail_short_description);
		CommonUtils.setTextViewStyle(getApplicationContext(), shortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		shortDescriptionTextView.setText(getIntent().getStringExtra(EXTRA_SHORT_DESCRIPTION));

		TextView longDescriptionTextView = (TextView) findViewById(R.id.product_detail_long_description);
		CommonUtils.setTextViewStyle(getApplicationContext(), longDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
		longDescriptionTextView.setText(getIntent().getStringExtra(EXTRA_LONG_DESCRIPTION));

		// The first medium image replaces the default picture once loaded.
		ArrayList<String> mediumImages = getIntent().getStringArrayListExtra(EXTRA_MEDIUM_IMAGE);
		// A null list, an empty list or a blank first entry keeps the layout's default picture;
		// only index 0 is used, so ["a.jpg", "b.jpg"] loads a.jpg after passing it through
		// generateImageUri.
		if (mediumImages != null && !mediumImages.isEmpty() && !CommonUtils.isStringEmpty(mediumImages.get(0))) {
			ImageView productImage = (ImageView) findViewById(R.id.product_detail_image);
			ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(mediumImages.get(0)), productImage);
		}
	}

	@Override
	public void finish() {
		// Running the back transition here means the layout back button and any other call to
		// finish both get it.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
