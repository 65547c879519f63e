/*
 * Lets the user type a check-in code or switch to camera scanning, and passes either choice on to
 * another fragment through argument bundles. onCreateView inflates a card or standard layout
 * depending on the brand theme, styles the text views, wires the two buttons and reads two flags
 * from its own arguments. Both flags go to CheckInResultFragment when a code is submitted. When
 * scanning is chosen, only the checkout flag goes to CheckInFragment. The host activity performs
 * the swap, and only MainActivity and FragmentHostActivity hosts are handled.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CheckInCodeFragment extends Fragment {

	private static final String TAG = CheckInCodeFragment.class.getSimpleName();

	/**
	 * The view is kept across view recreation, so the layout is inflated once and reused on later
	 * calls.
	 */
	private View mRoot;

	/**
	 * The defaults are to load home after a result and to treat the screen as not opened from
	 * checkout. Each is overwritten from the arguments only when its key is present.
	 */
	private boolean isRequestedToLoadHomeFragment=true;
	private boolean isComingFromCheckoutPage=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mRoot == null) {

			// The theme check compares the enum constant's name, ignoring case.
			if(IncentivioAplication.getIncentivioAplicationInstance(). getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){

				mRoot = inflater.inflate(R.layout.fragment_check_in_code_card, container, false);
			}
			else{

				mRoot = inflater.inflate(R.layout.fragment_check_in_code, container, false);
			}

		}

		// This runs on every call, not only on the first inflation. The card layout removes the
		// padding from its main layout.
		if(IncentivioAplication.getIncentivioAplicationInstance(). getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
			ConstraintLayout enterCodeLayout=(ConstraintLayout) mRoot.findViewById(R.id.check_in_main_layout);
			enterCodeLayout.setPadding(0,0,0,0);
		}

		TextView captionText = (TextView) mRoot.findViewById(R.id.enter_code_caption);
		// The caption gets the TITLE style when the FlyPie UI flag is on, and the LABELS style
		// otherwise.
		if (IncentivioAplication.getIncentivioAplicationInstance(). getBrand().isFlyPieUIEnabled()){
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), captionText, TextViewUtils.TextViewTypes.TITLE);
		}
		else{
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), captionText, TextViewUtils.TextViewTypes.LABELS);
		}

		final EditText checkInCode = (EditText) mRoot.findViewById(R.id.checkin_code_edittext);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), checkInCode, TextViewUtils.TextViewTypes.EDIT_TEXT);

		Button btnProceed = (Button) mRoot.findViewById(R.id.done_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), btnProceed, TextViewUtils.TextViewTypes.BUTTON);
		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check in code
				if (checkInCode != null && checkInCode.getText() != null && !checkInCode.getText().toString().isEmpty()) {
					// This is reached only for non-empty text. Whitespace-only text still passes
					// and is sent untrimmed.
					showCheckInResults(checkInCode.getText().toString());
					CommonUtils.hideSoftKeyboard(CheckInCodeFragment.this.getActivity());

				}

			}
		});

		Button btnScanCode = (Button) mRoot.findViewById(R.id.scan_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), btnScanCode, TextViewUtils.TextViewTypes.BUTTON);
		btnScanCode.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CommonUtils.hideSoftKeyboard(CheckInCodeFragment.this.getActivity());

						// The scanner receives only the checkout flag. CheckInFragment always
						// sends false for the home-load flag itself.
						Fragment homeFragment = new CheckInFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_coming_from_checkout", isComingFromCheckoutPage);
						homeFragment.setArguments(bundle);

						// Hosts other than these two activity types get no navigation.
						if (getActivity() instanceof MainActivity) {
							((MainActivity) (CheckInCodeFragment.this.getActivity())).replaceFragment(homeFragment, TAG, CheckInCodeFragment.this.getResources().getString(R.string.check_in_page_header));
						}
						else if (getActivity() instanceof FragmentHostActivity) {
							((FragmentHostActivity) (CheckInCodeFragment.this.getActivity())).replaceFragment(homeFragment, TAG, CheckInCodeFragment.this.getResources().getString(R.string.check_in_page_header), true, false);
						}
					}
				});
		// The flags are read after the listeners are set up, but the listeners read the fields
		// only when clicked, so they see the values set here.
		Bundle extras = this.getArguments();
		if(extras!=null && extras.containsKey("request_to_load_home_fragment")){
			// The containsKey guards keep the field defaults when a key is absent. Without them,
			// getBoolean's fallback of false would replace the true default of
			// isRequestedToLoadHomeFragment.
			isRequestedToLoadHomeFragment = extras.getBoolean("request_to_load_home_fragment", false);
		}
		if(extras!=null && extras.containsKey("is_coming_from_checkout")){
			isComingFromCheckoutPage = extras.getBoolean("is_coming_from_checkout", false);
		}

		return mRoot;
	}

	@Override
	public void onResume() {

		super.onResume();

		// The title is set here so that it is applied again each time the fragment resumes.
		if (getActivity() != null) {

			if (getActivity() instanceof FragmentHostActivity) {
				FragmentHostActivity hostActivity = (FragmentHostActivity) getActivity();

				hostActivity.setActionBarTitle(getString(R.string.check_in_code_page_header));
			} else if (getActivity().getActionBar() != null) {
				getActivity().getActionBar().setTitle(R.string.check_in_code_page_header);
			}
		}
	}

	/**
	 * Builds CheckInResultFragment with the code under "checkInCode" plus both flags, then asks
	 * the host to show it.
	 */
	private void showCheckInResults(String checkInCode) {

		Fragment homeFragment = new CheckInResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("checkInCode", checkInCode);
		bundle.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);
		bundle.putBoolean("is_coming_from_checkout", isComingFromCheckoutPage);
		homeFragment.setArguments(bundle);

		if (getActivity() instanceof MainActivity) {
			((MainActivity) (getActivity())).replaceFragment(homeFragment, TAG, getResources().getString(R.string.content));
		}
		else if (getActivity() instanceof FragmentHostActivity) {
			((FragmentHostActivity) (getActivity())).replaceFragment(homeFragment, TAG, getResources().getString(R.string.content), false, false);
		}
	}

}
