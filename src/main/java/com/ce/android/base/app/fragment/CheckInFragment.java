/*
 * Scanner screen for check-in that builds on BarCodeScannerFragment and passes the text of each
 * decoded result as the code to CheckInResultFragment. onCreateView inflates the layout once,
 * reads the checkout flag, adjusts padding and caption style from brand settings, and calls the
 * inherited checkForLocationPermissions(false). onResume registers the result callback and sets
 * the title. showCheckInResults pops the back stack through the entry named CheckInCodeFragment
 * before asking the host to show the results.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.google.zxing.Result;

public class CheckInFragment extends BarCodeScannerFragment {

    private static final String TAG = CheckInFragment.class.getSimpleName();

    private View mRoot;

    /**
     * This flag is forwarded to the results screen and is false unless the arguments say
     * otherwise.
     */
    private boolean isComingFromCheckoutPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated once and reused across view recreation.
        if (mRoot == null)
            mRoot = inflater.inflate(R.layout.check_in, container, false);

        Bundle extras = this.getArguments();

        if (extras != null) {
            // No containsKey check is needed here because the field default and the getBoolean
            // fallback are both false.
            isComingFromCheckoutPage = extras.getBoolean("is_coming_from_checkout", false);
        }
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            ConstraintLayout checkInLayout = (ConstraintLayout) mRoot.findViewById(R.id.check_in_main_layout);
            checkInLayout.setPadding(0, 0, 0, 0);
        }
        TextView captionText = (TextView) mRoot.findViewById(R.id.scanning_caption);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), captionText, TextViewUtils.TextViewTypes.TITLE);
            // This overrides the size set by the TITLE style. setTextSize(float) treats 24 as
            // scaled pixels.
            captionText.setTextSize(24);
        }

        // Runs the permission check, with playServicesOnly set to false, each time the view is
        // created.
        checkForLocationPermissions(false);
        return mRoot;
    }

    @Override
    public void onResume() {

        super.onResume();
        // The callback is registered on every resume. The result's toString() becomes the check-in
        // code.
        setmCallBack(new IResultCallback() {
            @Override
            public void result(Result rawResult) {
                showCheckInResults(rawResult.toString());
            }
        });
        if (getActivity() instanceof FragmentHostActivity) {
            FragmentHostActivity hostActivity = (FragmentHostActivity) getActivity();
            hostActivity.setActionBarTitle(getString(R.string.check_in_page_header));
        } else if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.check_in_page_header);
        }
    }

    private void showCheckInResults(String checkInCode) {
        // Pops the back stack entry named CheckInCodeFragment and everything above it,
        // inclusively. If no entry has that name, nothing is popped.
        getFragmentManager().popBackStack("CheckInCodeFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment homeFragment = new CheckInResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("checkInCode", checkInCode);
        // This is always false, so the results screen is told not to load home regardless of what
        // the manual entry screen received.
        bundle.putBoolean("request_to_load_home_fragment", false);
        bundle.putBoolean("is_coming_from_checkout", isComingFromCheckoutPage);

        homeFragment.setArguments(bundle);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) (getActivity())).replaceFragment(homeFragment, TAG, getResources().getString(R.string.content));
        } else if (getActivity() instanceof FragmentHostActivity) {
            ((FragmentHostActivity) (getActivity())).replaceFragment(homeFragment, TAG, getResources().getString(R.string.content), false, false);
        }
    }
}
