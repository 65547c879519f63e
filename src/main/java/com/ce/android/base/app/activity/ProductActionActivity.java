package com.ce.android.base.app.activity;

import android.os.Bundle;

/**
 * The product action screen (IBrandProperties.getProductActionActivityClass), opened by the
 * drawer's "Scan Products" entry: the code of a product, typed or scanned, shows the offers and
 * messages it unlocks, through the check-in code flow. A brand may return another activity class
 * to replace it.
 */
public class ProductActionActivity extends FragmentHostActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// FragmentHostActivity shows the fragment this extra names.
		getIntent().putExtra("bottom_tab_navigation_fragment", "CheckInFragment");
		super.onCreate(savedInstanceState);
	}
}
