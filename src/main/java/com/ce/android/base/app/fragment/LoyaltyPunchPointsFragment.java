/*
 * Shows the member's loyalty point history as a paged list with pull-to-refresh and load-more on
 * scroll, plus buttons that open redeem offers, the member card or the punch card screen. Each
 * resume calls onRefresh, which resets paging, the list and the adapter and then calls
 * loadPointsHistory; that method asks the shared PointService for the next page of 20 entries. The
 * service answers through onPointHistoryServiceSuccess or onPointHistoryServiceError, which merge
 * the entries, store the returned paging and clear isLoading. The fields paging, isLoading and
 * pointHistoryList are shared by all these steps, and listView and swipeLayout must already exist
 * from onCreateView before any refresh runs.
 */
package com.ce.android.base.app.fragment;

import static com.ce.android.base.app.util.TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION;
import static com.ce.android.base.app.util.TextViewUtils.TextViewTypes.POINT_CARD_TITLES;
import static com.ce.android.base.app.util.TextViewUtils.TextViewTypes.SHORT_DESCRIPTION;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.LoyaltyPunchPointsAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyPunchPointsFragment extends BaseFragment
		implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener,
		PointHistoryListener {
	private final static String TAG = "LoyaltyPunchPointsFragment";
	private ImageView pointsImageView;
	private Button redeemButton;
	private Button SingleRedeemButton;
	private Button memberCardButton;
	private LoyaltyPunchPointsAdaptor adapter;
	private ListView listView;
	/**
	 * Backs the adapter that onRefresh creates; it is replaced on each refresh, so entries are
	 * only ever appended between refreshes.
	 */
	private List<PointHistory> pointHistoryList = new ArrayList<>();
	private View noResultView;
	/**
	 * Null means no page has been requested since the last refresh; otherwise it holds the page
	 * last asked for, or the paging returned by the server after a response.
	 */
	private Paging paging = null;
	/**
	 * Guards against a second request while one is pending; it is set before each request and
	 * cleared by either callback.
	 */
	private boolean isLoading = false;
	private ImageView scrollIndicator;
	private SwipeRefreshLayout swipeLayout;
	private LinearLayout singleRedeemButtonLayout;
	private LinearLayout redeemAndCardButtonLayout;
	private PointService pointService;

	/**
	 * Registers this fragment as the history listener on the shared PointService; if no service is
	 * available, loadPointsHistory returns before sending any request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		if (pointService != null) {
			pointService.setPointHistoryListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view;
		// The CARD theme uses its own layout, which has a points description that brand settings
		// can hide; the enum name is compared case-insensitively.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			view = inflater.inflate(R.layout.loyalty_punch_points_card, container, false);

			TextView cardDescriptionText = (TextView) view.findViewById(R.id.points_description_text);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), cardDescriptionText, SHORT_DESCRIPTION);
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled())
				cardDescriptionText.setVisibility(View.GONE);
			else
				cardDescriptionText.setVisibility(View.VISIBLE);
		}
		else
			view = inflater.inflate(R.layout.loyalty_punch_points, container, false);

		TextView expiredLabel = (TextView) view.findViewById(R.id.tv_expired_label);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), expiredLabel, TextViewTypes.LABELS);

		TextView dateText = (TextView) view.findViewById(R.id.date_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dateText, TextViewTypes.TITLE);
		dateText.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		TextView descriptionText = (TextView) view.findViewById(R.id.description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), descriptionText, TextViewTypes.TITLE);
		descriptionText.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		pointsImageView = (ImageView) view.findViewById(R.id.iv_punch);
		pointsImageView.setOnClickListener(this);

		scrollIndicator = (ImageView) view.findViewById(R.id.iv_scroll_indicator);
		scrollIndicator.setOnClickListener(this);

		redeemButton = (Button) view.findViewById(R.id.redeem_punch);
		redeemButton.setOnClickListener(this);

		SingleRedeemButton = (Button) view.findViewById(R.id.redeem_punch_single_button);
		SingleRedeemButton.setOnClickListener(this);

		memberCardButton = (Button) view.findViewById(R.id.memberCard_button);
		memberCardButton.setOnClickListener(this);

		CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), redeemButton, TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton, TextViewTypes.BUTTON);

		// A brand setting that disables redeeming hides both redeem buttons, whichever button
		// layout is shown below.
		if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRedeemButtonEnabled()) {
			SingleRedeemButton.setVisibility(View.GONE);
			redeemButton.setVisibility(View.GONE);
		}
		listView = (ListView) view.findViewById(R.id.pointList);
		listView.setOnScrollListener(this);
		// Inflated with no parent so it can be handled as a list footer; onRefresh removes it from
		// the list.
		noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		singleRedeemButtonLayout = (LinearLayout)view.findViewById(R.id.linearLayout6);
		redeemAndCardButtonLayout = (LinearLayout)view.findViewById(R.id.linearLayout5);

		LinearLayout expireTextLayout = (LinearLayout)view.findViewById(R.id.expire_text_layout);
		TextView customLoyaltyHeader = (TextView) view.findViewById(R.id.custom_loyalty_header);
		TextView customPointsDescriptionHeader = (TextView) view.findViewById(R.id.custom_points_description_header);
		TextView customPointsDescription1 = (TextView) view.findViewById(R.id.custom_points_description1);
		TextView customPointsDescription2 = (TextView) view.findViewById(R.id.custom_points_description2);
		TextView customPointsDescription3 = (TextView) view.findViewById(R.id.custom_points_description3);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription1, CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription2, CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription3, CUSTOM_POINTS_DESCRIPTION);

		TextView customPointsDescription4 = (TextView) view.findViewById(R.id.custom_points_description4);
		TextView customPointsDescription5 = (TextView) view.findViewById(R.id.custom_points_description5);
		TextView customPointsDescription6 = (TextView) view.findViewById(R.id.custom_points_description6);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription4, SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription5, SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription6, SHORT_DESCRIPTION);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customLoyaltyHeader, POINT_CARD_TITLES);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescriptionHeader, POINT_CARD_TITLES);

		LinearLayout customPointsDescriptionLayout = (LinearLayout) view.findViewById(R.id.custom_points_description_layout);
		View dividerBelow = view.findViewById(R.id.divider_below);
		// A custom points card swaps the expiry text for the custom header, description block and
		// divider; without the flag those views keep their layout visibility.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomPointsCardEnabled()){

			expireTextLayout.setVisibility(View.GONE);
			customLoyaltyHeader.setVisibility(View.VISIBLE);
			customPointsDescriptionLayout.setVisibility(View.VISIBLE);
			dividerBelow.setVisibility(View.VISIBLE);
		}

		// When a loyalty card is available, the redeem and member card buttons are shown side by
		// side; otherwise only the single redeem button is shown.
		if ((isLoyaltyCardInDrawer())) {

			singleRedeemButtonLayout.setVisibility(View.GONE);
			redeemAndCardButtonLayout.setVisibility(View.VISIBLE);
		}
		else {

			singleRedeemButtonLayout.setVisibility(View.VISIBLE);
			redeemAndCardButtonLayout.setVisibility(View.GONE);
		}

		// Configure the refreshing colors
		swipeLayout.setColorSchemeResources(R.color.progress_black,
				R.color.progress_gray, R.color.progress_black, R.color.progress_gray);
		return view;
	}

	@Override
	public void onRefresh() {
		// Resetting paging to null makes the next loadPointsHistory start again at page 0 rather
		// than advancing the old page number.
		paging = null;
		pointHistoryList = new ArrayList<>();
		adapter = new LoyaltyPunchPointsAdaptor(getActivity(), pointHistoryList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// A later page still in flight must not block the refresh.
		isLoading = false;
		loadPointsHistory();
		listView.removeFooterView(noResultView);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads from the first page on every resume, so returning from a redeem screen shows
		// fresh history.
		onRefresh();
	}

	/**
	 * Hides the list and shows the refresh spinner while a request is pending, then reverses that;
	 * it does nothing when paging is null.
	 */
	private void makeUIShowHide(boolean showLoading) {
		// The list visibility and spinner are only toggled for the first page (currentPage 0); later
		// pages load while the list stays visible.
		if (paging != null && paging.getCurrentPage() == 0) {
			if (showLoading) {
				listView.setVisibility(View.GONE);
				swipeLayout.setRefreshing(true);
				isLoading = true;
			} else {
				listView.setVisibility(View.VISIBLE);
				swipeLayout.setRefreshing(false);
				isLoading = false;
			}
		}
	}

	/**
	 * Sends a request for the next page: page 0 after a refresh, otherwise the current page plus
	 * one. Each failure path steps the page number back so a retry asks for the same page again.
	 */
	private void loadPointsHistory() {
		/* Check connection first */
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			// A pending request or a missing service ends the call here; for page 0 the spinner is
			// stopped so it does not stay on.
			if (isLoading || pointService == null) {
				makeUIShowHide(false);
				return;
			}

			if (paging == null) {
				paging = new Paging();
				paging.setCount(20);
				paging.setCurrentPage(0);
			} else {
				// After a response, paging holds the server's paging, so this advances from the
				// page the server reported.
				paging.setCurrentPage(paging.getCurrentPage() + 1);
			}

			try {

				PointHistoryRequest request = new PointHistoryRequest(paging);
				makeUIShowHide(true);
				isLoading = true;

				pointService.getPointHistory(request);
			} catch (IncentivioException e) {
				e.printStackTrace();
				makeUIShowHide(false);
				isLoading = false;
				// Undoes the advance above: if page 0 fails, currentPage becomes -1, and the next
				// call raises it back to 0.
				paging.setCurrentPage(paging.getCurrentPage() - 1);
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
						CustomAlertDialogType.GENERIC_ERROR, null);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing to do
	}

	/**
	 * Loads more once the last row is visible and the server reports further pages. For example,
	 * totalPages 3 and currentPage 1 gives 3 > 2, so page 2 is requested; at currentPage 2 the
	 * check 3 > 3 fails and loading stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!isLoading && ((firstVisibleItem + visibleItemCount) >= totalItemCount) &&
				(paging == null || paging.getTotalPages() > paging.getCurrentPage() + 1)) { // list is scrolling at the end
			// The adapter is null until the first refresh, so scroll events fired before that
			// request nothing.
			if (adapter != null) {
				Log.d(TAG, "[OnScroll] Loading points history.");
				loadPointsHistory();
			}
		}

		scrollShowHide(visibleItemCount, totalItemCount, firstVisibleItem);
	}

	/**
	 * Hides the down arrow once the end of the list is visible, and brings it back with an
	 * animation when rows are again below the screen.
	 */
	private void scrollShowHide(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
		/* Hide scroll indicator if list scrolls at the end */
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			/* need to hide the scroll indicator */
			if (scrollIndicator.getVisibility() == View.VISIBLE) {
				/* scroll indicator is currently visible, clear animation and hide indicator */
				scrollIndicator.clearAnimation();
				scrollIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			if (scrollIndicator.getVisibility() == View.INVISIBLE) {
				/* need to re-show the scroll indicator and perform animation  for down and up movement (bounce)*/
				scrollIndicator.clearAnimation();

				// Drops the arrow from 80dp above its place to its resting position with a bounce
				// over 1000 ms after a 100 ms delay; fill-after keeps it at the end position.
				TranslateAnimation anim = new TranslateAnimation(
						0.0f, 0.0f, -CommonUtils.dpToPx(80,getActivity()), 0.0f);
				anim.setStartOffset(100);
				anim.setDuration(1000);
				anim.setFillAfter(true);

				anim.setInterpolator(new BounceInterpolator());

				scrollIndicator.startAnimation(anim);
				scrollIndicator.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stores the server's paging, appends new entries to pointHistoryList and refreshes the
	 * adapter; both outcomes end by clearing the loading state.
	 */
	@Override
	public void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse) {
		// Check null results and paging
		if (pointHistoryResponse == null) { // if no result.
			Log.d(TAG, "Empty result for point history");
			// A null response rolls back the page advance made in loadPointsHistory so the next
			// request asks for the same page again; paging is not replaced here and the loading
			// state is cleared first.
			makeUIShowHide(false);
			isLoading = false;
			// paging was set by loadPointsHistory before the request, so it is not null here.
			paging.setCurrentPage(paging.getCurrentPage() - 1);
			return;
		} else {
			// keep track of paging
			paging = pointHistoryResponse.getPaging();

			if(pointHistoryResponse.getLoyaltyHistories() != null) {
				for (PointHistory pointHistory : pointHistoryResponse.getLoyaltyHistories()) {
					// The whole response is merged once any entry passes the points and status
					// checks; the contains check in getNonDuplicateValues stops later passes from
					// adding the same entries again.
					if (Integer.parseInt(pointHistory.getOriginalPoints()) != 0) // filter 0 points offers
					{
						if(!pointHistory.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) // filter expired offers
							pointHistoryList.addAll(getNonDuplicateValues(pointHistoryResponse.getLoyaltyHistories()));
					}
				}
			}

			adapter.notifyDataSetChanged();
			listView.requestLayout();
		}

		makeUIShowHide(false);
		isLoading = false;
	}

	/**
	 * Logs the error, steps the page back, then either redirects to sign-in, treats missing
	 * history or a missing account as silent, or shows a generic error dialog.
	 */
	@Override
	public void onPointHistoryServiceError(IncentivioException error) {
		Log.d(TAG, "Error occurred while loading point history. " + error.getErrorMessage() + "|| " +
				error.getErrorDescription());

		if(paging!=null)
		paging.setCurrentPage(paging.getCurrentPage() - 1);

		// An invalid_token or unauthorized description means the session has ended, so the user is
		// sent to sign in instead of being shown a dialog.
		if ("invalid_token".equalsIgnoreCase(error.getErrorDescription(getActivity())) ||
				"unauthorized".equalsIgnoreCase(error.getErrorDescription(getActivity()))) {

			CommonUtils.redirectSignIn(baseFragmentStatusListener);
		} else if(error != null && ("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND".equalsIgnoreCase(error.getErrorMessage())
				|| "LOYALTY_ACCOUNT_NOT_FOUND".equalsIgnoreCase(error.getErrorMessage()))){

			Log.v(TAG, "Error:" + error.getErrorMessage() + ":" + error.getErrorDescription(getActivity()));
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialogType.GENERIC_ERROR, null);
		}
		// Unlike makeUIShowHide, this restores the list and stops the spinner for any page, not
		// just page 0.
		listView.setVisibility(View.VISIBLE);
		swipeLayout.setRefreshing(false);
		isLoading = false;
	}

	// returns the entries that are not yet in the point history list
	private List<PointHistory> getNonDuplicateValues(List<PointHistory> list) {
		List<PointHistory> newList = new ArrayList<>();
		for (PointHistory pointHistory : list) {
			if (!pointHistoryList.contains(pointHistory)) {
				newList.add(pointHistory);
			}
		}
		return newList;
	}

	@Override
	public void onClick(View view) {
		if (view == redeemButton) {

			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
			intent.putExtra("messages_fragment_loyalty_offer_key", true);
			getActivity().startActivity(intent);

		}else if (view == SingleRedeemButton){

			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
			intent.putExtra("messages_fragment_loyalty_offer_key", true);
			getActivity().startActivity(intent);

		} else if (view == memberCardButton) {
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");
			getActivity().startActivity(intent);

		} else if (view == scrollIndicator) {
			/* Scroll to the last item of the list */
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(adapter.getCount() - 1);
				}
			});
		} else if (view == pointsImageView){
			((FragmentHostActivity)getActivity()).replaceFragment(new LoyaltyPunchFragment(), "Loyalty", getString(R.string.title_loyalty_punches), false, true);
		}
	}

	/**
	 * Shared by every alert shown from this fragment; CUSTOM_ERROR dialogs are ignored here.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(ButtonEvent event, CustomAlertDialogType type) {

			if (type != CustomAlertDialogType.CUSTOM_ERROR) {
				switch (event) {

					case RETRY:
						Log.v(TAG, "Custom Alert Dialog retry clicked.");
						// Retry starts a fresh refresh only when no request is pending, which
						// avoids two requests in flight at once.
						if (!isLoading) {
							swipeLayout.setRefreshing(true);
							onRefresh();
						}
						break;
					case DISMISS:
						Log.v(TAG, "Custom Alert Dialog dismissed.");
						// Dismissing any non-custom error dialog signs the user out, including the
						// no-connection and generic error dialogs.
						CommonUtils.forceSignOut(getActivity());
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Returns true when the brand puts the card button on home; otherwise it follows app config.
	 * It returns false only when the config is missing or explicitly disables the loyalty card, so
	 * a null flag counts as true.
	 */
	public boolean isLoyaltyCardInDrawer(){

		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome())
			return true;
		else {
			AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
			if (appConfigResponse != null) {
				if (appConfigResponse.isLoyaltyCard() != null && !appConfigResponse.isLoyaltyCard())
					return false;
				else
					return true;
			}
			return false;
		}
	}

}
