/*
 * Shows the user's confirmed point balance and total original points, each with its own progress
 * layout while loading. onCreate takes the shared point service and registers this fragment for
 * both balance and summary callbacks. onCreateView builds the card or list layout and keeps its
 * views. onResume starts both requests each time the fragment resumes. Each request hides its
 * number and shows its progress layout until a callback, or an exception thrown by the call, shows
 * the number again, using "0" on failure; an "invalid_token" or "unauthorized" error redirects to
 * sign-in, and a lost connection shows a no-internet dialog whose dismissal forces sign-out.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

import java.text.DecimalFormat;

/**
 * This class enables displaying user's impact.
 * 
 */
public class LoyaltyYourImpactFragment extends BaseFragment implements
		PointBalanceListener, PointSummaryListener {

	private final static String TAG = LoyaltyYourImpactFragment.class
			.getSimpleName();

	/**
	 * Label next to the balance number; it is styled but its text is never changed here.
	 */
	private TextView pointTextBalanceTextView;
	/**
	 * Shown in place of pointBalanceTextView while a balance request is pending; the two views
	 * always switch visibility together.
	 */
	private LinearLayout pointBalanceProgressLayout;
	/**
	 * Shown in place of pointSummeryTextView while a summary request is pending, in the same way
	 * as the balance pair.
	 */
	private LinearLayout pointSummeryProgressLayout;
	private TextView pointBalanceTextView;
	private TextView pointSummeryTextView;
	/**
	 * Shared service from ServiceConnectionsHolder; when it is null, both load methods do nothing
	 * and the numbers keep their layout defaults.
	 */
	private PointService pointService;

	/**
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		// Registering this fragment routes the service's results to the callbacks below; without
		// it the progress layouts would never be hidden after a load.
		if (pointService != null) {
			pointService.setPointBalanceListener(this);
			pointService.setPointSummaryListener(this);
		}
	}

	/**
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;

		// Get theme type card or list
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme().name().equalsIgnoreCase("CARD")) {
			v = inflater.inflate(R.layout.fragment_loyalty_your_impact_card,
					container, false);
		} else {
			v = inflater.inflate(R.layout.fragment_loyalty_your_impact,
					container, false);
		}

		pointBalanceTextView = (TextView) v.findViewById(R.id.serving_points);
		pointTextBalanceTextView = (TextView) v
				.findViewById(R.id.serving_points_text);
		pointSummeryTextView = (TextView) v
				.findViewById(R.id.serving_points_total);
		pointBalanceProgressLayout = (LinearLayout) v
				.findViewById(R.id.image_loading_layout_servins);
		pointSummeryProgressLayout = (LinearLayout) v
				.findViewById(R.id.image_loading_layout_total);

		// Must run after the fields above are assigned, because it styles those same views.
		setFontStylesToTextViews(v);

		return v;
	}

	/**
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Both requests are made on every resume so returning to the screen refreshes the values;
		// each callback touches only its own views, so the two may finish in either order.
		loadPointBalance();
		loadPointSummary();

	}

	/**
	 * Sets the fonts to text views specifically visible in this layout
	 * 
	 * @param view
	 *            The fragment view
	 */
	private void setFontStylesToTextViews(View view) {
		// Set styles to the action bar text views
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pointBalanceTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pointSummeryTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pointTextBalanceTextView, TextViewUtils.TextViewTypes.LABELS);

		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				textView1, TextViewUtils.TextViewTypes.LABELS);
		// Bold is applied after the style call so it builds on the typeface that call set;
		// textView3 and textView6 keep the plain label style.
		textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);

		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				textView2, TextViewUtils.TextViewTypes.LABELS);
		textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);

		TextView textView3 = (TextView) view.findViewById(R.id.textView3);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				textView3, TextViewUtils.TextViewTypes.LABELS);

		TextView textView4 = (TextView) view.findViewById(R.id.textView4);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				textView4, TextViewUtils.TextViewTypes.LABELS);
		textView4.setTypeface(textView4.getTypeface(), Typeface.BOLD);

		TextView textView5 = (TextView) view.findViewById(R.id.textView5);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				textView5, TextViewUtils.TextViewTypes.LABELS);
		textView5.setTypeface(textView5.getTypeface(), Typeface.BOLD);

		TextView textView6 = (TextView) view.findViewById(R.id.textView6);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				textView6, TextViewUtils.TextViewTypes.LABELS);

		TextView textView8 = (TextView) view.findViewById(R.id.textView8);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				textView8, TextViewUtils.TextViewTypes.LABELS_ITALIC);
	}

	/**
	 * This method will connect to the API in order to load user's point
	 * balance.
	 */
	private void loadPointBalance() {
		// The connection is checked before anything else, so with no network the views are left as
		// they were and only the dialog appears.
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService != null) {
				try {
					// The number is hidden and the progress layout shown before the call, so the
					// callback's reverse switch restores them.
					pointBalanceTextView.setVisibility(View.GONE);
					pointBalanceProgressLayout.setVisibility(View.VISIBLE);
					pointService.getPointBalance();
				} catch (IncentivioException e) {
					pointBalanceTextView.setText("0");
					pointBalanceTextView.setVisibility(View.VISIBLE);
					pointBalanceProgressLayout.setVisibility(View.GONE);
				}
			}
		} else {
			// customAlertDialogListener handles this dialog; dismissing it signs the user out.
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * This method will connect to the API in order to load user's point
	 * summary.
	 */
	private void loadPointSummary() {
		// Same flow as loadPointBalance, but for the summary views and the summary request.
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService != null) {
				try {
					pointSummeryTextView.setVisibility(View.GONE);
					pointSummeryProgressLayout.setVisibility(View.VISIBLE);
					pointService.getPointSummary();
				} catch (IncentivioException e) {
					pointSummeryTextView.setText("0");
					pointSummeryTextView.setVisibility(View.VISIBLE);
					pointSummeryProgressLayout.setVisibility(View.GONE);
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	@Override
	public void onPointBalanceServiceSuccess(
			PointBalanceResponse pointBalanceResponse) {
		// Confirmed points are shown with String.valueOf and no grouping, e.g. 12500 displays as
		// "12500".
		if (pointBalanceResponse != null) {
			pointBalanceTextView.setText(String.valueOf(pointBalanceResponse
					.getConfirmedPoints()));
		} else {
			Log.d(TAG, "Error occurred while loading point balance. ");
			pointBalanceTextView.setText("0");
		}
		// Runs in both branches, so a null response still ends the loading state.
		pointBalanceTextView.setVisibility(View.VISIBLE);
		pointBalanceProgressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException incentivioSDKException) {
		Log.d(TAG, "Error occurred while loading point balance. "
				+ incentivioSDKException.getErrorDescription());
		pointBalanceTextView.setText("0");
		pointBalanceTextView.setVisibility(View.VISIBLE);
		pointBalanceProgressLayout.setVisibility(View.GONE);

		// The error description is compared case-insensitively with two values; any other error
		// leaves the user here with "0" shown.
		if ("invalid_token".equalsIgnoreCase(
				incentivioSDKException.getErrorDescription())
				|| "unauthorized".equalsIgnoreCase(
						incentivioSDKException.getErrorDescription())) {
			CommonUtils.redirectSignIn(baseFragmentStatusListener);
		}
	}

	@Override
	public void pointSummarySuccess(PointSummaryResponse pointSummaryResponse) {
		if (pointSummaryResponse != null) {
			// The grouping pattern shows 1234567 as "1,234,567", with the separator set by the
			// format that CommonUtils.getLocale returns.
			DecimalFormat decimalFormatNumber = CommonUtils.getLocale("#,###,###");
			pointSummeryTextView.setText(String.valueOf(
					decimalFormatNumber.format(
							pointSummaryResponse
							.getTotalOriginalpoints())));
		} else {
			Log.d(TAG, "Error occurred while loading point balance. ");
			pointSummeryTextView.setText("0");
		}

		// As with the balance, the loading state ends whether or not a response arrived.
		pointSummeryTextView.setVisibility(View.VISIBLE);
		pointSummeryProgressLayout.setVisibility(View.GONE);
	}

	@Override
	public void pointSummaryError(IncentivioException incentivioSDKException) {
		Log.d(TAG, "Error occurred while loading point summary. "
				+ incentivioSDKException.getErrorDescription());
		pointSummeryTextView.setText("0");
		pointSummeryTextView.setVisibility(View.VISIBLE);
		pointSummeryProgressLayout.setVisibility(View.GONE);
		
		// Same token check as the balance error, so either failed request can start the sign-in
		// redirect.
		if ("invalid_token".equalsIgnoreCase(
				incentivioSDKException.getErrorDescription())
				|| "unauthorized".equalsIgnoreCase(
						incentivioSDKException.getErrorDescription())) {
			CommonUtils.redirectSignIn(baseFragmentStatusListener);
		}
	}

	/**
	 * Handles the no-internet dialogs opened by the two load methods.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
				CustomAlertDialog.CustomAlertDialogType alertDialogType) {

			// CUSTOM_ERROR dialogs are ignored; for other types RETRY only logs and starts no new
			// load, while DISMISS forces sign-out.
			if (alertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				switch (event) {
				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					break;
				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					CommonUtils.forceSignOut(getActivity());
					break;
				default:
					break;
				}
			}
		}
	};
}
