/*
 * Shows a loyalty points screen with the confirmed and pending balance, a "member since" value,
 * and a paged list of point history. onCreate registers this fragment as the point service's
 * balance and history listener. onCreateView picks a layout from the brand theme and shows or
 * hides cards and buttons from brand flags. onResume and swipe-refresh reset the paging state and
 * request the balance first. Either balance callback marks the balance as loaded and asks for the
 * first history page. Later pages are requested from onScroll, and the shared paging and isLoading
 * fields keep only one history request running at a time.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.PointsArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.List;

public class PointsFragment extends BaseFragment implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, PointBalanceListener, PointHistoryListener {

	private static final String TAG = "PointsFragment";

	private TextView pointBalanceTextView;
	private TextView pendingPointBalanceTextView;
	private TextView memberSinceTextView;
    /**
     * Holds the balance caption; setupPointsCountLabel switches its text between the single-point
     * and general wording.
     */
    public TextView pointBalanceLbl;
	private ListView listView;

	/**
	 * Loading row shown at the bottom of the list. onResume and onRefresh attach it as a list
	 * footer, and its visibility signals whether a history page is being fetched.
	 */
	private View footerView;

	/**
	 * Inflated once in onCreateView; onRefresh detaches it from the list as a footer.
	 */
	private View noResultView;
	private PointsArrayAdaptor adapter;

	private PointService pointService;

	/**
	 * Backing list of the adapter. onResume and onRefresh replace it and build a new adapter on
	 * the new list, so rows appended by the history callback show up after notifyDataSetChanged.
	 */
	private List<PointHistory> pointHistoryList = new ArrayList<PointHistory>();

	/**
	 * Null means no history page has been requested yet. loadPointsHistory creates page 0 or
	 * advances the page number. A successful response replaces this with the server's paging, and
	 * a failed or empty response steps the page number back.
	 */
	private Paging paging = null;

	/**
	 * True while a history request is outstanding; it stops onScroll and loadPointsHistory from
	 * starting a second request.
	 */
	private boolean isLoading = false;

	/**
	 * False while a balance request is pending. onScroll starts no history load until a balance
	 * callback sets this, and that callback requests the first page itself.
	 */
	private boolean isPointBalanceLoaded = false;
	
	private SwipeRefreshLayout swipeLayout;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service may be null here; every later call in this class checks for null before
		// using it.
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		if (pointService != null) {
			pointService.setPointBalanceListener(this);
			pointService.setPointHistoryListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView ;
		
		// The theme name is compared to CARD ignoring case to choose the card layout. Both layouts
		// need every id looked up below, because the results are used without null checks.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD"))
            rootView = inflater.inflate(R.layout.points_card, container, false);
        else
            rootView = inflater.inflate(R.layout.points, container, false);

        TextView pointsDescriptionText = (TextView) rootView.findViewById(R.id.points_description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointsDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		//Punch program buttons
		Button pointCorrectionBtn = (Button) rootView.findViewById(R.id.redeem_punch);
		Button pointCorrectionSingleBtn = (Button) rootView.findViewById(R.id.redeem_punch_single_button);
		Button memberCard = (Button) rootView.findViewById(R.id.memberCard_button);
		CommonUtils.setTextViewStyle(getActivity(), memberCard, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), pointCorrectionBtn, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), pointCorrectionSingleBtn, TextViewUtils.TextViewTypes.BUTTON);

		// Opens the host activity and names the loyalty card fragment in the extra.
		memberCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent messageIntent = new Intent(getActivity(), FragmentHostActivity.class);
				messageIntent.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");
				getActivity().startActivity(messageIntent);
			}
		});

		// Both redeem buttons open the messages fragment with the loyalty-offer flag set.
		pointCorrectionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent messageIntent = new Intent(getActivity(), FragmentHostActivity.class);
				messageIntent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
				messageIntent.putExtra("messages_fragment_loyalty_offer_key", true);
				getActivity().startActivity(messageIntent);
			}
		});

		pointCorrectionSingleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent messageIntent = new Intent(getActivity(), FragmentHostActivity.class);
				messageIntent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
				messageIntent.putExtra("messages_fragment_loyalty_offer_key", true);
				getActivity().startActivity(messageIntent);
			}
		});
		LinearLayout punchCard = (LinearLayout) rootView.findViewById(R.id.linearLayout6);

		LinearLayout loyaltyCardPunchCard = (LinearLayout) rootView.findViewById(R.id.linearLayout5);

		//Custom cards
		LinearLayout customPointsDescriptionExpireLayout = (LinearLayout) rootView.findViewById(R.id.expire_text_layout);
		TextView customLoyaltyHeader = (TextView) rootView.findViewById(R.id.custom_loyalty_header);
		TextView customPointsDescriptionHeader = (TextView) rootView.findViewById(R.id.custom_points_description_header);
		TextView customPointsDescription1 = (TextView) rootView.findViewById(R.id.custom_points_description1);
		TextView customPointsDescription2 = (TextView) rootView.findViewById(R.id.custom_points_description2);
		TextView customPointsDescription3 = (TextView) rootView.findViewById(R.id.custom_points_description3);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription1, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription2, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription3, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);

		TextView customPointsDescription4 = (TextView) rootView.findViewById(R.id.custom_points_description4);
		TextView customPointsDescription5 = (TextView) rootView.findViewById(R.id.custom_points_description5);
		TextView customPointsDescription6 = (TextView) rootView.findViewById(R.id.custom_points_description6);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription4, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription5, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescription6, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customLoyaltyHeader, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPointsDescriptionHeader, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
		LinearLayout customPointsDescriptionLayout = (LinearLayout) rootView.findViewById(R.id.custom_points_description_layout);
		View divider = rootView.findViewById(R.id.divider_below);



		pointBalanceLbl = (TextView) rootView.findViewById(R.id.pointBalanceLbl);
		TextView pendingPointBalanceLbl = (TextView) rootView.findViewById(R.id.pendingPointBalanceLbl);
		TextView memberSinceLbl = (TextView) rootView.findViewById(R.id.memberSinceLbl);
		// A custom points card gives the three labels TITLE styling, hides the expiry text and
		// shows the custom header, description and divider. Otherwise the labels get LABELS
		// styling and the custom views keep their layout visibility.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomPointsCardEnabled())
		{
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointBalanceLbl, TextViewUtils.TextViewTypes.TITLE);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pendingPointBalanceLbl, TextViewUtils.TextViewTypes.TITLE);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), memberSinceLbl, TextViewUtils.TextViewTypes.TITLE);
			customPointsDescriptionExpireLayout.setVisibility(View.GONE);
			customLoyaltyHeader.setVisibility(View.VISIBLE);
			customPointsDescriptionLayout.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);

		} else {
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointBalanceLbl, TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pendingPointBalanceLbl, TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), memberSinceLbl, TextViewUtils.TextViewTypes.LABELS);
		}

		// Exactly one of the two card layouts is shown: linearLayout5 when the loyalty card counts
		// as being in the drawer, otherwise linearLayout6.
		if(isLoyaltyCardInDrawer()) {
			punchCard.setVisibility(View.GONE);
			loyaltyCardPunchCard.setVisibility(View.VISIBLE);
		}else
		{
			punchCard.setVisibility(View.VISIBLE);
			loyaltyCardPunchCard.setVisibility(View.GONE);
		}



		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome()){
			punchCard.setVisibility(View.GONE);
			loyaltyCardPunchCard.setVisibility(View.VISIBLE);
		}
		// With redeem disabled, both redeem buttons are hidden. linearLayout5 is shown only when
		// the loyalty card is in the drawer or the ID card button is on home.
		if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRedeemButtonEnabled())
		{
			pointCorrectionBtn.setVisibility(View.GONE);
			pointCorrectionSingleBtn.setVisibility(View.GONE);
			CommonUtils.setTextViewStyle(getActivity(), memberCard, TextViewUtils.TextViewTypes.BUTTON);
			memberCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent messageIntent = new Intent(getActivity(), FragmentHostActivity.class);
					messageIntent.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");
					getActivity().startActivity(messageIntent);
				}
			});
			if(isLoyaltyCardInDrawer())
				loyaltyCardPunchCard.setVisibility(View.VISIBLE);
			else
				loyaltyCardPunchCard.setVisibility(View.GONE);

			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome())
				loyaltyCardPunchCard.setVisibility(View.VISIBLE);
		}
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled())
		{
			pointsDescriptionText.setVisibility(View.GONE);
		}else
			pointsDescriptionText.setVisibility(View.VISIBLE);

		TextView expiredLabel = (TextView) rootView.findViewById(R.id.tv_expired_label);
        //not announced by accessibility services
		expiredLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), expiredLabel, TextViewUtils.TextViewTypes.LABELS);

		pointBalanceTextView = (TextView) rootView.findViewById(R.id.pointBalance);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointBalanceTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);

		pendingPointBalanceTextView = (TextView) rootView.findViewById(R.id.pendingPointBalance);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pendingPointBalanceTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);

		memberSinceTextView = (TextView) rootView.findViewById(R.id.memberSince);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), memberSinceTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);


		TextView date = ((TextView) rootView.findViewById(R.id.date_text));
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), date, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
		TextView description = ((TextView) rootView.findViewById(R.id.description_text));
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), description, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
		TextView pointsText = ((TextView) rootView.findViewById(R.id.points_text));
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointsText, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

		// Header titles are upper-cased if either the brand flag or the app-wide upper-case
		// setting is on.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyPointsHeaderTitlesAllCaps() || CommonUtils.isUpperCaseTitlesEnabled())
		{
			pointsText.setAllCaps(true);
			date.setAllCaps(true);
			description.setAllCaps(true);
		}
		else
		{
			pointsText.setAllCaps(false);
			date.setAllCaps(false);
			description.setAllCaps(false);
		}

		// Inflated without a parent; it only enters the list once onResume or onRefresh adds it as
		// a footer.
		footerView = View.inflate(getActivity(), R.layout.loading, null);
		listView = (ListView) rootView.findViewById(R.id.pointList);
		listView.setOnScrollListener(this);

		noResultView = View.inflate(getActivity(), R.layout.no_point_history,
				null);
		
		swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.points_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.progress_black,
				R.color.progress_gray, R.color.progress_black,
				R.color.progress_gray);

		return rootView;
	}
	
	@Override
	public void onRefresh() {
		paging = null;
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		pointHistoryList = new ArrayList<PointHistory>();
		adapter = new PointsArrayAdaptor(getActivity(), 0, pointHistoryList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		isLoading = false;
		
		loadPointBalance();
		
		listView.removeFooterView(footerView);
		listView.removeFooterView(noResultView);
	}

	@Override
	public void onResume() {
		super.onResume();
		paging = null;
		
		listView.removeFooterView(footerView);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.VISIBLE);
		pointHistoryList = new ArrayList<PointHistory>();
		adapter = new PointsArrayAdaptor(getActivity(), 0, pointHistoryList);
		listView.setAdapter(adapter);
		loadPointBalance();
	}

	/**
	 * Offline, only the no-internet dialog is shown. If the call throws, the balance is marked
	 * loaded so scrolling can still start the history load.
	 */
	private void loadPointBalance() {
		if(CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService != null) {
				try {
					isPointBalanceLoaded = false;
					pointService.setPointBalanceListener(this);
					pointService.getPointBalance();
				} catch (IncentivioException e) {
					isPointBalanceLoaded = true;
				}
			}
		}else {
			CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener , CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * The first call creates page 0 with a page size of 20. Each later call asks for the next page
	 * number, so after page 0 the next request is for page 1. Offline, it shows the no-internet
	 * dialog and clears isLoading.
	 */
	private void loadPointsHistory() {
		if(CommonUtils.isConnectionAvailable(getActivity())) {
			if (!isLoading) {
				if (pointService != null) {
					isLoading = true;
					PointHistoryRequest request;
					if (paging == null) {
						paging = new Paging();
						paging.setCount(20);
						paging.setCurrentPage(0);
					} else {
						int current = paging.getCurrentPage();
						paging.setCurrentPage(++current);
					}
					try {
						request = new PointHistoryRequest(paging);
						pointService.getPointHistory(request);
					} catch (IncentivioException e) {
						e.printStackTrace();
						isLoading = false;
					}
				}
			}
		}else {
			CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener , CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
			isLoading = false;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Fires when the last visible row reaches the row count, footers included: first visible 5
	 * plus 10 visible equals a total of 15, so a load starts. With a total of 3 pages, a current
	 * page of 1 loads page 2 (3 > 2), while a current page of 2 stops (3 > 3 is false).
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!isLoading && isPointBalanceLoaded) {
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (paging == null
						|| (paging.getTotalPages() > (paging.getCurrentPage() + 1))) {
					// Paging is not initialized or we have more pages to
					// paginate through
					Log.d(TAG, "[OnScroll] Loading points history.");
					loadPointsHistory();
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onPointBalanceServiceSuccess(PointBalanceResponse result) {

		if(result != null) {
			pointBalanceTextView.setText(String.valueOf(result
					.getConfirmedPoints()));
			pendingPointBalanceTextView.setText(String.valueOf(result
					.getPendingPoints()));
			if (result.getCreatedDate() != null) {
				// The text becomes an apostrophe followed by characters 2 and 3 of the created
				// date, so the string needs at least four characters.
				String createdDate = result.getCreatedDate();
				memberSinceTextView.setText("'" + createdDate.substring(2, 4));
			} else {
				memberSinceTextView.setText("");
			}
			setupPointsCountLabel(result.getConfirmedPoints());

		}else {
			Log.d(TAG, "Error occurred while loading point balance. ");
			pointBalanceTextView.setText("0");
			pendingPointBalanceTextView.setText("0");
		}
		isPointBalanceLoaded = true;
		loadPointsHistory();
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException ice) {
		Log.d(TAG, "Error occurred while loading point balance. "
				+ ice.getErrorDescription());
		pointBalanceTextView.setText("0");
		pendingPointBalanceTextView.setText("0");
		if (!"invalid_token".equalsIgnoreCase(ice.getErrorDescription()) && !"unauthorized".equalsIgnoreCase(ice.getErrorDescription())) {
			CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener , CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
		isPointBalanceLoaded = true;
		footerView.setVisibility(View.GONE);
		loadPointsHistory();
	}

	@Override
	public void onPointHistoryServiceSuccess(PointHistoryResponse resp) {
		if (resp == null) {
			Log.d(TAG, "Empty result for point history");
			paging.setCurrentPage(paging.getCurrentPage() - 1);
			listView.removeFooterView(footerView);
			isLoading = false;
			swipeLayout.setRefreshing(false);
			return;
		}
		paging = resp.getPaging();
		// A page is appended only if at least one entry has nonzero original points and is not
		// EXPIRED. Then the whole page is added, less entries already listed. A page of [0 points,
		// 5 points EARNED] adds both rows; a page of [0 points, 10 points EXPIRED] adds none. The
		// original points must parse as an integer or parseInt throws.
		if (resp.getLoyaltyHistories() != null) {
			boolean haveResultForView = false;
			for(PointHistory ph : resp.getLoyaltyHistories()){
				int op = Integer.parseInt(ph.getOriginalPoints());
				if(op != 0 && !ph.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")){
					haveResultForView = true;
				}
			}
			if(haveResultForView)
				pointHistoryList.addAll(getNonDuplicateValues(resp.getLoyaltyHistories()));
		}
		adapter.notifyDataSetChanged();
		listView.requestLayout();
		footerView.setVisibility(View.GONE);
		isLoading = false;
		swipeLayout.setRefreshing(false);
		
	}

	@Override
	public void onPointHistoryServiceError(IncentivioException ice) {
		Log.d(TAG, "Error occurred while loading point history. "
				+ ice.getErrorMessage()+"|| "+ice.getErrorDescription());
		if (paging != null)
			paging.setCurrentPage(paging.getCurrentPage() - 1);
		
		footerView.setVisibility(View.GONE);
		isLoading = false;
		swipeLayout.setRefreshing(false);
		if ("invalid_token".equalsIgnoreCase(ice.getErrorDescription()) || "unauthorized".equalsIgnoreCase(ice.getErrorDescription())) {
			CommonUtils.redirectSignIn(this.baseFragmentStatusListener);
		}else if("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND".equalsIgnoreCase(ice.getErrorMessage()) ||
				"LOYALTY_ACCOUNT_NOT_FOUND".equalsIgnoreCase(ice.getErrorMessage()) )  {
			Log.v(TAG, "Error:"+ice.getErrorMessage()+":"+ice.getErrorDescription());
		}
		else {
			CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener , CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	}
	
	/**
	 * Returns the entries that are not already in the displayed list, so that
	 * loading a page again does not add duplicate rows.
	 */
	private List<PointHistory> getNonDuplicateValues(
			List<PointHistory> PointHistoryList) {
		List<PointHistory> uniqueList = new ArrayList<PointHistory>();
		for (PointHistory history : PointHistoryList) {
			// contains compares with PointHistory.equals. Without an override that is object
			// identity, so only the same instance counts as a duplicate.
			if (!pointHistoryList.contains(history)) {
				uniqueList.add(history);
			}
		}
		return uniqueList;
	}

	/**
	 * True when the ID card button is on home. Otherwise it is true only when app config exists
	 * and does not set the loyalty card flag to false. A null flag counts as visible, and a null
	 * config gives false.
	 */
	public boolean isLoyaltyCardInDrawer() {
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome())
            return true;

		boolean loyaltyCardVisible = true;
		boolean isFeatureInDrawer = false;

		AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
		if (appConfigResponse != null) {
			if (appConfigResponse.isLoyaltyCard() != null && !appConfigResponse.isLoyaltyCard()) {
				loyaltyCardVisible = false;
			}
			isFeatureInDrawer = loyaltyCardVisible;
		}
		return isFeatureInDrawer;
	}

    /**
     * CUSTOM_ERROR dialogs are ignored. For the others, dismissing forces sign-out. Retry starts a
     * full refresh with the spinner, but only while no history request is in flight.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
				CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			if( customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR ) {
				switch (event) {
					case DISMISS:
						Log.v(TAG, "Custom Alert Dialog dismissed.");
						CommonUtils.forceSignOut(PointsFragment.this.getActivity());
						break;
					case RETRY:
						Log.v(TAG, "Custom Alert Dialog retry clicked.");
						if (!isLoading) {
							swipeLayout.setRefreshing(true);
							PointsFragment.this.onRefresh();
							listView.removeFooterView(footerView);
						}
						break;
					default:
						break;
				}
			}
		}
	};

    /**
     * A count of exactly 1 uses the single-point caption, and any other value, including 0, uses
     * the general one. isAdded guards getString, which needs the fragment attached to an activity.
     */
    public void setupPointsCountLabel(int pointCount){
        if(pointCount == 1){
            if(isAdded()){
                pointBalanceLbl.setText(this.getString(R.string.points_list_header_points_caption_one_point));
            }
        } else {
            if(isAdded()){
                pointBalanceLbl.setText(this.getString(R.string.current_points_balance_caption));
            }
        }
    }
}
