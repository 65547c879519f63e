/*
 * Shows the user's point total as a number that counts up on screen, with a button that opens the
 * detail screen. Each resume asks the shared point service for a summary, and the service answers
 * through the listener callbacks this activity registers in onCreate. A successful reply stores
 * the total, scaled down by 1000, in totalOriginalPoints and starts a count-up timer. onDestroy
 * cancels that timer and detaches the listener, so neither outlives the activity.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

import java.util.Locale;

public class RainForestTrustActivity extends CustomActionBarActivity implements PointSummaryListener{

    private TextView tvPoints;
    private PointService pointService;
    private double totalOriginalPoints;
    private CountDownTimer pointsTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rain_forest_trust);

        setTitle(getResources().getString(R.string.activity_rainforest_trust_title_text));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The service may be null; every later use checks for that, and then no summary is
        // requested.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointSummaryListener(this);
        }

        tvPoints = (TextView) findViewById(R.id.tv_points);
        TextView tvTitle1 = (TextView) findViewById(R.id.tv_title1);
        TextView tvTitle2 = (TextView) findViewById(R.id.tv_title2);
        TextView tvTitle3 = (TextView) findViewById(R.id.tv_title3);
        Button btnDetails = (Button) findViewById(R.id.btn_details);

        CommonUtils.setTextViewStyle(getApplicationContext(), btnDetails, TextViewUtils.TextViewTypes.BUTTON);

        Typeface cochinBold = Typeface.createFromAsset(getAssets(), "fonts/Cochin-Bold.ttf");
        Typeface sourceSansProRegular = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");

        tvPoints.setTypeface(cochinBold);
        tvTitle1.setTypeface(sourceSansProRegular);
        tvTitle2.setTypeface(sourceSansProRegular);
        tvTitle3.setTypeface(sourceSansProRegular, Typeface.ITALIC);


        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static flag is cleared before launch so the detail screen opens in its
                // normal, non-full-screen mode.
                RainForestDetailViewActivity.isFullScreen = false;
                startActivity(new Intent(RainForestTrustActivity.this, RainForestDetailViewActivity.class));
            }
        });

    }

    /**
     * Duration and display scale depend on the total. Totals under 3 run 2000 ms per point, under
     * 5 run 1000 ms, and the rest 10 ms. Example: 2.5 points gives a 5000 ms timer that divides
     * elapsed ms by 2000, with 40 ms ticks.
     */
    private void loadConfirmValues() {

        final double pointsValue = totalOriginalPoints;
        long finalValue;
        double finalDividedValue;
        long milliCounterLap;

        if (totalOriginalPoints < 3) {
            finalValue = (long) (totalOriginalPoints * 2000);
            finalDividedValue = 2000D;
        } else if (totalOriginalPoints < 5) {
            finalValue = (long) (totalOriginalPoints * 1000);
            finalDividedValue = 1000D;
        } else {
            finalValue = (long) (totalOriginalPoints * 10);
            finalDividedValue = 10D;
        }

        if (totalOriginalPoints < 1) {

            milliCounterLap = 50;
        } else if (totalOriginalPoints < 3) {

            milliCounterLap = 40;
        } else if (totalOriginalPoints < 5) {

            milliCounterLap = 30;
        } else {

            milliCounterLap = 1;
        }


        // Each resume can trigger a new summary, so the old timer is cancelled to stop two timers
        // writing to tvPoints.
        if (pointsTimer != null) {
            pointsTimer.cancel();
        }
        pointsTimer = new CountDownTimer(finalValue , milliCounterLap) {

            public void onTick(long millisUntilFinished) {
                // Elapsed ms divided by the scale counts up from 0 toward the total. In the
                // 2.5-point example, 1000 ms elapsed shows 0.50.
                double centValue = ((finalValue - millisUntilFinished) / finalDividedValue);
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
                String centValueText = String.format(Locale.ENGLISH, "%.2f", centValue);
                tvPoints.setText(centValueText);

            }

            // Ticks may stop short of the exact total, so the final value is written from the
            // captured pointsValue.
            public void onFinish() {
                String centValueText = String.format(Locale.ENGLISH, "%.2f", pointsValue);
                tvPoints.setText(centValueText);
            }
        }.start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPointSummary() {

        // With no connection, an error dialog is shown and no request is made.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (pointService != null) {
                try {
                    pointService.getPointSummary();
                } catch (IncentivioException e) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void pointSummarySuccess(PointSummaryResponse pointSummaryResponse) {

        if (pointSummaryResponse != null) {
            // The raw total is divided by 1000; for example, 7500 becomes 7.5, which falls in the
            // 10 ms-per-point band.
            totalOriginalPoints = (((double) pointSummaryResponse.getTotalOriginalpoints()) / 1000d);
            loadConfirmValues();
        } else {
            // A null response resets the total without starting the timer, so tvPoints keeps its
            // previous text.
            totalOriginalPoints = 0;
        }
    }

    @Override
    public void pointSummaryError(IncentivioException e) {
        totalOriginalPoints = 0;
        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPointSummary();
    }

    @Override
    public void onDestroy() {
        if (pointsTimer != null) {
            pointsTimer.cancel();
            pointsTimer = null;
        }
        if (pointService != null) {
            pointService.setPointSummaryListener(null);
        }
        super.onDestroy();
    }
}
