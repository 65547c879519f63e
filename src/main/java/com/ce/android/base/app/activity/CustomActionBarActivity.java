/*
 * Provides a base activity that sets up either the platform action bar with a title or a custom
 * action bar layout with left and right image buttons, a centre logo and a centre title. Calling
 * setCustomActionBar sets a flag that makes later setTitle calls do nothing, and setActionbar
 * clears it again. Clicks on the custom bar's side images are forwarded to a
 * CustomActionBarListener. Title centring is reapplied on every resume.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CustomActionBarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Last title applied other than the menu title.
	 */
	protected CharSequence mTitle;
	private boolean isUsingCustomActionBar = false;

	@Override
	public void setTitle(CharSequence title) {

		// While the custom bar is active, its own layout holds the title, so platform titles are
		// dropped.
		if (isUsingCustomActionBar)
			return;

		if (getActionBar() != null) {
			// The cast requires a String title whenever camel-casing is enabled by the brand.
			if (IncentivioAplication.getIncentivioAplicationInstance()
					.getBrand().isCamelCaseInActionBarTextEnabled())
				title = CommonUtils.convertToCamelCase((String) title);
			// The menu title is displayed but not stored, so mTitle keeps the last screen title.
			if (getString(R.string.title_menu).equalsIgnoreCase(
					title.toString())) {
				getActionBar().setTitle(
						title);
			} else {
				mTitle = title;
				getActionBar().setTitle(mTitle);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.centerActionBarTitle(this, 55);
	}

	public void setActionbar() {
		isUsingCustomActionBar = false;
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// A transparent colour resource is used as the icon, so no app icon shows beside the
			// up arrow.
			actionBar.setIcon(R.color.transparent);

			CommonUtils.centerActionBarTitle(this, 55);

			Drawable drawable = getResources().getDrawable(
					R.drawable.background_gradiant_actionbar);
			actionBar.setBackgroundDrawable(drawable);
		} else {
			Log.v(getClass().getSimpleName(), "Unable to load the actionbar.");
		}
	}

	public void setCustomActionBar(final CustomActionBarListener listener) {

		isUsingCustomActionBar = true;

		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			CommonUtils.centerActionBarTitle(this, 55);
			// Inflated fresh on each call and set to fill the whole bar.
			View view = getLayoutInflater().inflate(
					R.layout.action_bar_custom_layout, null);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));

			ImageView actionLeftView = (ImageView) view
					.findViewById(R.id.action_bar_action_left);
			ImageView actionRightView = (ImageView) view
					.findViewById(R.id.action_bar_action_right);
			ImageView centerLogoView = (ImageView) view
					.findViewById(R.id.action_bar_center_logo);
			TextView centeTitleView = (TextView) view
					.findViewById(R.id.action_bar_center_title);
			CommonUtils.setTextViewStyle(this.getApplicationContext(),
					centeTitleView, TextViewUtils.TextViewTypes.ACTION_BAR);
			actionLeftView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With a null listener, clicks on the side images do nothing.
					if (listener != null) {
						listener.onCustomActionBarLeftButtonClicked();
					}
				}
			});

			actionRightView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.onCustomActionBarRightButtonClicked();
					}
				}
			});

			CustomActionBarResource resource = IncentivioAplication
					.getIncentivioAplicationInstance()
					.getCustomActionBarResource();

			// The application's resource supplies all three images; without it, only the left and
			// centre images get defaults and the right image stays empty.
			if (resource != null) {
				actionLeftView.setImageResource(resource
						.getActionLeftImageResource());
				actionRightView.setImageResource(resource
						.getActionRightImageResource());
				centerLogoView.setImageResource(resource
						.getActionCenterImageResource());
				Drawable drawable = getResources().getDrawable(
						R.drawable.background_gradiant_actionbar);
				actionBar.setBackgroundDrawable(drawable);
			} else {
				// default values
				actionLeftView.setImageResource(R.drawable.menu_icon);
				centerLogoView.setImageResource(R.drawable.ic_launcher);
				Drawable drawable = getResources().getDrawable(
						R.drawable.background_gradiant_actionbar);
				actionBar.setBackgroundDrawable(drawable);
			}
		} else {
			Log.v(getClass().getSimpleName(),
					"Unable to load the custom actionbar.");
		}
	}

	/**
	 * Receives clicks from the custom bar's left and right images.
	 */
	public interface CustomActionBarListener {

		public void onCustomActionBarLeftButtonClicked();

		public void onCustomActionBarRightButtonClicked();
	}
}
