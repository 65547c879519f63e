/*
 * Shows the user's loyalty punch card. Each time the fragment resumes or is pulled to refresh, it
 * requests the confirmed point balance from the point service. It then converts those points into
 * punches using the brand's punch constant, fills a count label, and fills a grid with one cell
 * per card. The balance callbacks write into views bound in onCreateView, so that method must have
 * run before a response arrives. isPointBalanceLoaded is shared between the loader, the callbacks
 * and the alert-dialog listener so that a retry cannot start a second request while one is in
 * flight.
 */
package com.ce.android.base.app.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.LoyaltyPunchAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoyaltyPunchFragment extends BaseFragment implements
		View.OnClickListener, PointBalanceListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "LoyaltyPunchFragment";
	private RecyclerView punchGrid;
	private GridLayoutManager mLayoutManager;
	/**
	 * Points needed for one full card, taken from the brand in onCreateView; when it is zero the
	 * grid is never filled.
	 */
	private int punchConstant;
	/**
	 * One entry per grid cell holding the points on that card; every entry equals punchConstant
	 * except possibly a smaller last one. Stays null until the first successful grid fill.
	 */
	private int[] punchCountData;
	private TextView punchCountText;
	private TextView punchCount;
	private TextView punchCountHalf;
	private LinearLayout singleRedeemButtonLayout;
	private LinearLayout redeemAndCardButtonLayout;
	private TextView pointDescriptionText;
	private Button redeemButton;
	private Button SingleRedeemButton;
	private Button memberCardButton;
	private ImageView pointsImageView;
	private SwipeRefreshLayout swipeLayout;
	private PointService pointService;
	/**
	 * False only between starting a balance request and receiving its success or error callback.
	 * It starts true so that the first retry from a dialog is allowed.
	 */
	private boolean isPointBalanceLoaded = true;

	/**
	 * Shown while more grid cells lie below the visible area; tapping it scrolls to the last cell.
	 */
	private ImageView scrollIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pointService = ServiceConnectionsHolder.getInstance()
				.getPointService();
		if (this.pointService != null) {
			// Registers for balance callbacks once at creation; loadPointBalance registers again
			// before every request because onDetach clears the listener.
			this.pointService.setPointBalanceListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the balance each time the fragment returns to the foreground, so the count
		// reflects changes made on other screens.
		onRefresh();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (this.pointService != null) {
			// Clears the listener so later balance callbacks do not reach this fragment after it
			// has left its activity.
			this.pointService.setPointBalanceListener(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		// The CARD theme uses a different layout; both layouts must contain every id looked up
		// below, since the lookups are unconditional.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme().name().equalsIgnoreCase("CARD")) {

			v = inflater.inflate(R.layout.loyalty_punch_card, container, false);
		} else {
			v = inflater.inflate(R.layout.loyalty_punch, container, false);
		}
		// Read here rather than in onCreate, so any division by punchConstant in the callbacks
		// depends on this view having been created.
		this.punchConstant = IncentivioAplication
				.getIncentivioAplicationInstance().getBrand()
				.getLoyaltyPunchConstant();

		scrollIndicator = (ImageView) v
				.findViewById(R.id.iv_scroll_indicator);
		scrollIndicator.setOnClickListener(this);

		redeemButton = (Button) v.findViewById(R.id.redeem_punch);
		redeemButton.setOnClickListener(this);

		SingleRedeemButton = (Button) v
				.findViewById(R.id.redeem_punch_single_button);
		SingleRedeemButton.setOnClickListener(this);

		memberCardButton = (Button) v.findViewById(R.id.memberCard_button);
		memberCardButton.setOnClickListener(this);
		CommonUtils.setTextViewStyle(getActivity(), memberCardButton,
				TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), this.redeemButton,
				TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton,
				TextViewUtils.TextViewTypes.BUTTON);

		if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isRedeemButtonEnabled()) {
			this.SingleRedeemButton.setVisibility(View.GONE);
			this.redeemButton.setVisibility(View.GONE);
		}
		this.punchGrid = (RecyclerView) v.findViewById(R.id.rv_punch);
		// A brand-fixed column count takes priority; otherwise the count is derived from the
		// screen width in getColumnsCount.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isCustomNoColumnsEnabled()) {
			mLayoutManager = new GridLayoutManager(getActivity(),
					IncentivioAplication.getIncentivioAplicationInstance()
							.getBrand().getCustomColumnsNo());
		} else {
			mLayoutManager = new GridLayoutManager(getActivity(),
					getColumnsCount());
		}
		punchGrid.setLayoutManager(mLayoutManager);
		// Every scroll re-evaluates whether the scroll indicator should be shown.
		punchGrid.setOnScrollListener(mScrollListener);

		this.pointDescriptionText = (TextView) v
				.findViewById(R.id.points_description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				this.pointDescriptionText,
				TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isPointsDescriptionTextDisabled()) {

			pointDescriptionText.setVisibility(View.GONE);
		} else {
			pointDescriptionText.setVisibility(View.VISIBLE);
		}
		
		this.punchCountText = (TextView) v.findViewById(R.id.punch_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				this.punchCountText,
				TextViewUtils.TextViewTypes.TITLE);
		this.punchCountText.setTypeface(punchCountText.getTypeface(),(Typeface.BOLD));
		this.punchCount = (TextView) v.findViewById(R.id.punch_count);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				this.punchCount,
				TextViewUtils.TextViewTypes.TITLE);
		this.punchCount.setTypeface(punchCount.getTypeface(),(Typeface.BOLD));
		this.punchCountHalf = (TextView) v
				.findViewById(R.id.punch_count_half);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				this.punchCountHalf,
				TextViewUtils.TextViewTypes.TITLE);
		this.pointsImageView = (ImageView) v.findViewById(R.id.iv_punch);
		this.pointsImageView.setOnClickListener(this);

		swipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.points_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		this.singleRedeemButtonLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout6);
		this.redeemAndCardButtonLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout5);

		// Only one of the two button rows is visible: the row with the member-card button appears
		// when the loyalty card is reachable.
		if (this.isLoyaltyCardInDrawer()) {
			this.singleRedeemButtonLayout.setVisibility(View.GONE);
			this.redeemAndCardButtonLayout.setVisibility(View.VISIBLE);

		} else {
			this.singleRedeemButtonLayout.setVisibility(View.VISIBLE);
			this.redeemAndCardButtonLayout.setVisibility(View.GONE);

		}

		swipeLayout.setColorSchemeResources(R.color.progress_black,
				R.color.progress_gray, R.color.progress_black,
				R.color.progress_gray);

		return v;

	}

	@Override
	public void onClick(View v) {
		// Both redeem buttons launch the same messages screen with the loyalty-offer flag set; the
		// member-card button opens the loyalty card screen instead.
		if (v == this.pointsImageView) {
			((FragmentHostActivity)getActivity()).replaceFragment(new LoyaltyPunchPointsFragment(), "Loyalty", getString(R.string.title_loyalty), false, true);
		} else if (v == this.SingleRedeemButton) {
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment",
					"MessagesFragment");
			intent.putExtra("messages_fragment_loyalty_offer_key", true);
			getActivity().startActivity(intent);
		} else if (v == this.redeemButton) {
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment",
					"MessagesFragment");
			intent.putExtra("messages_fragment_loyalty_offer_key", true);
			getActivity().startActivity(intent);
		} else if (v == memberCardButton) {
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");

			getActivity().startActivity(intent);
		} else if (v == scrollIndicator) {
			// punchCountData is only set after a successful balance load; a tap before then does
			// nothing.
			if (punchCountData != null) {
				mLayoutManager.scrollToPosition(punchCountData.length - 1);
			}
		}

	}

	RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
			scrollShowHide();
		}
	};

	/**
	 * Hides the indicator when the last item is visible and reveals it otherwise. For example,
	 * with first visible position 3, 6 visible children and 9 items, 3 + 6 >= 9, so it hides. The
	 * visibility checks mean the bounce animation only starts on a change from hidden to shown,
	 * not on every scroll event.
	 */
	private void scrollShowHide() {
		int visibleItemCount = mLayoutManager.getChildCount();
		int totalItemCount = mLayoutManager.getItemCount();
		if (mLayoutManager.findFirstVisibleItemPosition() + visibleItemCount >= totalItemCount) {
			if (scrollIndicator.getVisibility() == View.VISIBLE) {
				scrollIndicator.clearAnimation();
				scrollIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			if (scrollIndicator.getVisibility() == View.INVISIBLE) {
				scrollIndicator.clearAnimation();
				// The indicator drops in from 80 dp above, starting after 100 ms and bouncing over
				// one second; fill-after keeps it at its final position.
				final TranslateAnimation animMoveToUp = new TranslateAnimation(
						0, 0, -CommonUtils.dpToPx(80, getActivity()), 0);
				animMoveToUp.setStartOffset(100);
				animMoveToUp.setDuration(1000);
				animMoveToUp.setFillAfter(true);
				animMoveToUp
				.setInterpolator(new BounceInterpolator());
				scrollIndicator.startAnimation(animMoveToUp);
				scrollIndicator.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * load the point balance
	 */
	private void loadPointBalance() {
		// With no connection, only the no-internet dialog is shown and the loading state is not
		// touched. A null service does nothing at all.
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (this.pointService != null) {
				try {
					// Marks the request as in flight before calling the service, so a dialog retry
					// during the call is ignored.
					makeUIShowHide(true);
					this.pointService.setPointBalanceListener(this);
					this.pointService.getPointBalance();
				} catch (IncentivioException exception) {
					// A synchronous failure never reaches the callbacks, so the loading state is
					// reset here before showing the error.
					makeUIShowHide(false);
					CommonUtils.displayAlertDialog(getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * make UI show and hide depend on isLoading
	 *
	 * @param isLoading
	 */
	private void makeUIShowHide(boolean isLoading) {
		// The grid is hidden while loading, and the swipe spinner doubles as the loading
		// indicator.
		if (isLoading) {
			this.punchGrid.setVisibility(View.GONE);
			swipeLayout.setRefreshing(true);
			this.isPointBalanceLoaded = false;
		} else {
			this.punchGrid.setVisibility(View.VISIBLE);
			swipeLayout.setRefreshing(false);
			this.isPointBalanceLoaded = true;
		}
	}

	@Override
	public void onPointBalanceServiceSuccess(PointBalanceResponse details) {
		if (details != null) {
			Log.d(TAG, "PointBalanceServiceSuccess.");
			// if pointbalance details received update the UI with pointbalace
			// details
			int confirmed = details.getConfirmedPoints();
			// The count label is updated even when the activity is finishing, but the grid adapter
			// needs a live activity, so the grid is filled only then.
			setUpPunchContTextView(confirmed);
			if (getActivity() != null && !getActivity().isFinishing()) {
				setUpPunchGridView(confirmed);
			}
		} else {
			Log.d(TAG, "PointBalanceService response not available. ");
			setUpPunchContTextView(0);
		}
		// Runs on every success path, including a null response, so the spinner stops and retries
		// become possible again.
		makeUIShowHide(false);
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException exception) {
		Log.d(TAG, "PointBalanceServiceError. "
				+ exception.getErrorDescription());
		setUpPunchContTextView(0);
		// Token errors send the user to sign in instead of offering a retry dialog.
		if ("invalid_token".equalsIgnoreCase(
				exception.getErrorDescription())
				|| "unauthorized".equalsIgnoreCase(
						exception.getErrorDescription())) {
			CommonUtils.redirectSignIn(baseFragmentStatusListener);// DO
																	// redirect
																	// to sign-in
																	// activity.
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
		makeUIShowHide(false);
	}

	/**
	 * CustomAlertDialogListener implementation
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
				CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			// Custom error dialogs ignore their buttons. For other dialogs, RETRY reloads only
			// when no request is outstanding.
			if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				switch (buttonEvent) {
				case RETRY:
					if (LoyaltyPunchFragment.this.isPointBalanceLoaded) {
						LoyaltyPunchFragment.this.onRefresh();
					}
					break;
				default:
					break;
				}
			}

		}
	};

	@Override
	public void onRefresh() {
		loadPointBalance();
	}

	/**
	 * Shows the number of punches for the given points.
	 *
	 * @param granted confirmed points
	 */

	private void setUpPunchContTextView(int granted) {
		// Reset first so a half marker left from an earlier balance does not linger.
		punchCountHalf.setVisibility(View.GONE);

		// Cases are chosen from the ratio granted/punchConstant computed in double, with
		// punchConstant 10: 0 shows "0"; 5 shows the half string; 3 shows "0.3"; 10 shows "1"; 30
		// shows "3"; 25 shows "2" with the half view visible; 27 shows "2.7". A ratio below 0.1,
		// for example 1/20, falls through to the final branch and shows "0.05".
		if ((double) granted / punchConstant == 0) {
			if (isAdded()) {
				punchCountText
						.setText(getString(R.string.punches_count).toUpperCase());
			}
			punchCount.setText("0");
		} else if (((double) granted / punchConstant) == 0.5) {
			if (isAdded()) {
				punchCountText
						.setText(getString(R.string.punch_count).toUpperCase());
			}
			punchCount.setText(getString(R.string.punch_half));
		} else if (((double) granted / punchConstant) >= 0.1
				&& ((double) granted / punchConstant) < 1) {

			punchCountText
					.setText(getString(R.string.punch_count).toUpperCase());
			punchCount.setText(String.format(Locale.getDefault(), "%.1f", (double) granted / punchConstant));
		} else if (granted == punchConstant && punchConstant != 0) {
			punchCountText
					.setText(getString(R.string.punch_count).toUpperCase());
			punchCount.setText(String.valueOf(granted / punchConstant));
		} else if (punchConstant != 0) {
			if (granted % punchConstant == 0) {
				if (isAdded()) {
					punchCountText
							.setText(getString(R.string.punches_count).toUpperCase());
				}
				punchCount.setText(String.valueOf(granted / punchConstant));
			} else if (((double) granted * 1 % punchConstant / punchConstant) == 0.5) {
				punchCountText
						.setText(getString(R.string.punches_count).toUpperCase());
				punchCount.setText(String.valueOf(granted / punchConstant));
				punchCountHalf.setVisibility(View.VISIBLE);
			} else {
				punchCountText
						.setText(getString(R.string.punches_count).toUpperCase());
				punchCount.setText(String
						.valueOf((double) granted * 1 / punchConstant));
				punchCountHalf.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the punch grid: one full card per punchConstant points, plus a
	 * partial card for the remainder.
	 *
	 * @param granted confirmed points
	 */
	private void setUpPunchGridView(int granted) {
		// Cell counts follow integer division. For example, 30 points with a constant of 10 give
		// [10, 10, 10], and 25 give [10, 10, 5]. Zero points give an empty array and an empty
		// grid, and a zero constant leaves the grid unchanged.
		if (punchConstant != 0)
		{
			if (granted % punchConstant == 0) {
				punchCountData = new int[granted / punchConstant];

				for (int i = 0; i < granted / punchConstant; i++) {
					punchCountData[i] = punchConstant;
				}
				LoyaltyPunchAdaptor punchadap = new LoyaltyPunchAdaptor(
						getActivity(), punchCountData);
				// A new adapter is installed on each load, replacing the cells from any earlier
				// balance.
				punchGrid.setAdapter(punchadap);
			} else {

				punchCountData = new int[granted / punchConstant + 1];

				for (int i = 0; i < granted / punchConstant; i++) {
					punchCountData[i] = punchConstant;

				}
				// The extra last cell holds the leftover points, which are always between 1 and
				// punchConstant - 1.
				punchCountData[granted / punchConstant] = granted % punchConstant;
				LoyaltyPunchAdaptor punchadap = new LoyaltyPunchAdaptor(
						getActivity(), punchCountData);
				punchGrid.setAdapter(punchadap);
			}
		}
	}

	/**
	 * get the columns count for using GridLayout
	 *
	 * @return number of grid columns
	 */
	public int getColumnsCount() {
		// Divides the usable width, which is screen width minus twice the item margin and also
		// twice the card margin under the CARD theme, by the item width using integer division. It
		// then keeps one column spare once there are more than two. For example, (1080 - 40) / 200
		// = 5 gives 4 columns, while a result of 0 still gives 1.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dif = (int) getResources().getDimension(R.dimen.loyalty_punch_item_margin)*2+
				(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")?
						(int) getResources().getDimension(R.dimen.card_view_margin)*2:0);
		int w = (metrics.widthPixels - dif)
				/ (int) getResources().getDimension(R.dimen.loyalty_punch_item_width);

		Log.d(TAG, "Columns Count. " + w);
		if (w <= 1) {
			return 1;
		} else if (w == 2) {
			return 2;
		} else {
			return (w - 1);
		}

	}

	/**
	 * The brand's home-button flag wins. Otherwise the card counts as available unless the app
	 * config reports it explicitly as false, so a null flag means true, while a missing config
	 * means false.
	 */
	public boolean isLoyaltyCardInDrawer() {
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isLoyaltyIDCardButtonOnHome()) {
			return true;
		} else {
			AppConfigResponse appConfigs = IncentivioAplication
					.getIncentivioAplicationInstance().getAppConfigs();
			if (appConfigs != null) {
				return !(appConfigs.isLoyaltyCard() != null && !appConfigs
						.isLoyaltyCard());
			} else
				return false;
		}
	}

	/**
	 * Show the Loyalty Info Popup on the day configured for the brand
	 * @param fragmentManager
	 */

	public void showLoyaltyInfoPopup(FragmentManager fragmentManager){
		// The weekday name is formatted in the device locale, so it matches the brand's configured
		// day only when that string uses the same language and spelling.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
		String dow = simpleDateFormat.format(new Date());
		if(dow.equals(IncentivioAplication.getIncentivioAplicationInstance().getBrand().loyaltyInfoPopupRequiredDay())){
			LoyaltyInfoPopupFragmentDialog loyaltyInfoPopup = new LoyaltyInfoPopupFragmentDialog();
			loyaltyInfoPopup.show(fragmentManager,LoyaltyInfoPopupFragmentDialog.TAG);
		}
	}
}
