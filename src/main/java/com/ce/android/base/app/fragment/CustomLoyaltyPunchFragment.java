/*
 * Fetches the user's confirmed point balance from the point service and draws it as a fixed
 * 15-cell punch grid in five columns. onCreate registers this fragment as the balance listener.
 * Both onResume and pull-to-refresh go through onRefresh to loadPointBalance, which hides the
 * grid, starts the spinner and sends the request. The success or error callback then builds the
 * grid, or shows a dialog or redirects to sign-in, and always restores the grid and spinner. The
 * isPointBalanceLoaded flag, shared by makeUIShowHide and the dialog's retry handler, stops a
 * retry from starting a second request while one is still pending.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.CustomLoyaltyPunchAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;

/**
 * Shows loyalty punch UI
 *
 */
public class CustomLoyaltyPunchFragment extends BaseFragment implements View.OnClickListener, PointBalanceListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Arrow shown only while grid cells remain below the visible range; tapping it jumps to the
     * last cell.
     */
    private ImageView scrollIndicator;
    private TextView pointDescriptionText, punchScreenBuySubText, customPunchAmount, punchScreenBuyText, punchScreenTitleSubText,
            pointDescriptionTitleText, punchScreenFreeAmountText;
    private Button memberCardButton;
    private ImageView punchScreenExtraImage;
    private ImageView pointsImageView;
    private PointService pointService;
    private int punchConstant;
    /**
     * False only while a balance request is in flight. It starts true so that a retry is allowed
     * before any request has been made.
     */
    private boolean isPointBalanceLoaded = true;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Holds 15 entries of 1 or 0. It stays null until the first successful balance arrives while
     * the activity is alive.
     */
    private int[] punchCountData;
    private GridLayoutManager mLayoutManager;
    private RecyclerView punchGrid;


    private static final String TAG = "CustomLoyaltyPunchFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service can be null here, so every later use checks for null first.
        this.pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            // Cleared in onDetach so that balance callbacks no longer reach a detached fragment.
            pointService.setPointBalanceListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the balance every time the fragment returns to the foreground, for example after
        // coming back from the member card screen.
        this.onRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (pointService != null) {
            pointService.setPointBalanceListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The theme name is compared with "CARD" ignoring case, and any other theme gets the
        // simple layout. Both layouts must contain every id looked up below, or the listener and
        // style calls fail on a null view.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            // inflating card theme view
            view = inflater.inflate(R.layout.custom_loyalty_punch_card, container, false);
        } else {
            // inflating simple theme view
            view = inflater.inflate(R.layout.custom_loyalty_punch, container, false);
        }

        punchConstant = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyPunchConstant();
        scrollIndicator = (ImageView) view.findViewById(R.id.iv_scroll_indicator);
        scrollIndicator.setOnClickListener(this);

        memberCardButton = (Button) view.findViewById(R.id.memberCard_button);
        memberCardButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);


        punchGrid = (RecyclerView) view.findViewById(R.id.rv_punch);
        //Set title
        pointDescriptionTitleText = (TextView) view.findViewById(R.id.points_description_title_text);
        // Five columns, so the 15 punch cells fill three rows.
        mLayoutManager = new GridLayoutManager(getActivity(), 5);
        punchGrid.setLayoutManager(mLayoutManager);
        punchGrid.setHasFixedSize(true);

        // Every scroll event re-checks whether the scroll indicator should show or hide.
        punchGrid.setOnScrollListener(mScrollListener);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointDescriptionTitleText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        //Set text for points_description_text
        pointDescriptionText = (TextView) view.findViewById(R.id.points_description_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled()){
            pointDescriptionText.setVisibility(View.GONE);
        }else{
            pointDescriptionText.setVisibility(View.VISIBLE);
        }

        //Set buy text
        punchScreenBuyText = (TextView) view.findViewById(R.id.buy_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenBuyText, TextViewUtils.TextViewTypes.TITLE);

        //set sub title for Customize punch Amount
        customPunchAmount = (TextView) view.findViewById(R.id.customPunchAmount);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), customPunchAmount, TextViewUtils.TextViewTypes.TITLE);

        //set sub text for Buy sub title
        punchScreenBuySubText = (TextView) view.findViewById(R.id.buy_sub_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenBuySubText, TextViewUtils.TextViewTypes.TITLE);

        //set title for Customize free punch Amount
        punchScreenFreeAmountText = (TextView) view.findViewById(R.id.customPunchFreeAmount);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenFreeAmountText, TextViewUtils.TextViewTypes.TITLE);

        //set sub title text
        punchScreenTitleSubText = (TextView) view.findViewById(R.id.punch_scree_title_sub_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), punchScreenTitleSubText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        //set extra image
        punchScreenExtraImage = (ImageView) view.findViewById(R.id.custom_extra_img);

        pointsImageView = (ImageView) view.findViewById(R.id.iv_punch);
        pointsImageView.setOnClickListener(this);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the stored fields.
        if (v == memberCardButton) {
            Intent loyaltyCard = new Intent(getActivity(), FragmentHostActivity.class);
            // Opens FragmentHostActivity with an extra that names LoyaltyCardFragment.
            loyaltyCard.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");
            getActivity().startActivity(loyaltyCard);
        } else if (v == scrollIndicator) {
            scrollCompletely();
        }
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollShowHide();
        }
    };


    private void scrollShowHide() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();

        // getChildCount counts only the cells currently laid out. For example, with the first
        // visible position at 5, 10 children and 15 items, 5+10 >= 15, so the end is in view and
        // the arrow hides. With the first visible position at 0, 10 < 15, so it shows.
        if ((mLayoutManager.findFirstVisibleItemPosition() + visibleItemCount) >= totalItemCount) {
            // The visibility checks mean each switch happens once per change, so the animation is
            // not restarted on every scroll event.
            if (scrollIndicator.getVisibility() == View.VISIBLE) {
                scrollIndicator.clearAnimation();
                scrollIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            if (scrollIndicator.getVisibility() == View.INVISIBLE) {
                scrollIndicator.clearAnimation();
                // Slides the arrow down from 80dp above its resting place after a 100 ms delay,
                // over 1000 ms with a bounce. setFillAfter keeps it at the final position.
                TranslateAnimation animate = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, getActivity()), 0);
                animate.setStartOffset(100);
                animate.setDuration(1000);
                animate.setFillAfter(true);
                animate.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(animate);
                scrollIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * punchCountData is only assigned once a balance has loaded. A tap on the scroll indicator
     * before then does nothing.
     */
    private void scrollCompletely() {
        if (punchCountData != null) {
            // For the 15-cell array this scrolls to position 14, the last cell.
            mLayoutManager.scrollToPosition(punchCountData.length - 1);
        }
    }

    /**
     * Load point balance
     */
    private void loadPointBalance() {
        // When offline, only the NO_INTERNET dialog appears, and the grid and spinner are left as
        // they were.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    // The loading state is entered before the request so that a retry from a
                    // dialog cannot start a second request.
                    makeUIShowHide(true);
                    // Registering again here restores the callback if onDetach cleared it while
                    // this instance was kept and re-attached.
                    pointService.setPointBalanceListener(this);
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    // A request that fails synchronously shows the generic error and leaves the
                    // loading state at once, because no callback will follow.
                    Log.e(TAG, "PointBalance request failed.", e);
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    makeUIShowHide(false);
                }
            }
        } else {
            //Show Incentivio Alert Dialog
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // Dialogs of type CUSTOM_ERROR are ignored. For every other type, only the RETRY
            // button does anything.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (event) {
                    case RETRY :
                        // A retry is allowed only when no request is pending, so repeated retry
                        // taps don't send requests that overlap.
                        if (isPointBalanceLoaded) {
                            CustomLoyaltyPunchFragment.this.onRefresh();
                        }
                        break;
                    default :
                        break;
                }
            }
        }
    };

    /**
     * Passing true enters the loading state (grid hidden, spinner on, flag false), and passing
     * false leaves it. Both service callbacks and the synchronous failure path pass false.
     */
    private void makeUIShowHide(boolean showSwipeRefresh) {
        if (showSwipeRefresh) {
            punchGrid.setVisibility(View.GONE);
            swipeLayout.setRefreshing(true);
            isPointBalanceLoaded = false;
        } else {
            punchGrid.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            isPointBalanceLoaded = true;
        }
    }

    /**
     * @see com.ce.sdk.services.point.PointBalanceListener#
     * onPointBalanceServiceSuccess
     * (com.ce.sdk.domain.point.PointBalanceResponse)
     */
    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
        // A null response draws nothing, but the loading state is still ended below.
        if (pointBalanceResponse != null) {
            Log.d(TAG, "PointBalanceServiceSuccess.");

            // Only confirmed points count as punches.
            int punchAmount = pointBalanceResponse.getConfirmedPoints();

            // The grid is built only while the activity is alive and not finishing, but the
            // loading state is reset either way.
            if (getActivity() != null && !getActivity().isFinishing()) {
                //Logic for generating punch grid view
                setUpPunchGridView(punchAmount);
            }

        } else {
            Log.d(TAG, "PointBalanceService response not available.");
        }
        makeUIShowHide(false);
    }

    /**
     * @see com.ce.sdk.services.point.PointBalanceListener#
     * onPointBalanceServiceError (com.ce.sdk.exception.IncentivioException)
     */
    @Override
    public void onPointBalanceServiceError(IncentivioException incentivioException) {
        Log.d(TAG, "PointBalanceServiceError. " + incentivioException.getErrorDescription());

        // A token error, matched on its description ignoring case, sends the user to sign-in. Any
        // other error shows the generic error dialog, whose RETRY reloads the balance.
        if ("invalid_token".equalsIgnoreCase(incentivioException.getErrorDescription())
                || "unauthorized".equalsIgnoreCase(incentivioException.getErrorDescription())) {
            //redirect user to sign-in page if user not authorized to perform action on server
            CommonUtils.redirectSignIn(baseFragmentStatusListener);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

        // Runs on both branches so that the spinner never stays on after an error.
        makeUIShowHide(false);

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh, onResume and dialog retry all reach the request through this one path.
        loadPointBalance();
    }

    /*Following method is accountable for generating punch grid view*/
    private void setUpPunchGridView(int punchAmount) {
        // 1's mark filled punches and 0's empty ones
        punchCountData = new int[15];
        // Cells with an index below punchAmount become 1, and the rest keep Java's default of 0.
        // For example, 4 points fill cells 0 to 3 and leave 4 to 14 empty. Any amount of 15 or
        // more fills all cells, and zero or a negative amount leaves them all empty.
        for (int i = 0; i < 15; i++) {
            if (i < punchAmount) {
                punchCountData[i] = 1;
            }
        }
        // Each successful load builds a new adapter that replaces the one before it.
        CustomLoyaltyPunchAdaptor extraPunchAdaptor = new CustomLoyaltyPunchAdaptor(
                getActivity(), punchCountData);
        punchGrid.setAdapter(extraPunchAdaptor);

    }
}
