/*
 * An Android service that runs the signed-in user's point requests through PointIntentService and
 * routes the replies to the listener set for each kind. Clients bind to it, set a listener and
 * call one of the four request methods. Each method checks its listener, then start sends an
 * explicit intent carrying the action name as a request tag, plus the optional request. Replies
 * come back as local broadcasts to one receiver, registered in onCreate for the same four actions
 * and unregistered in onDestroy. It picks the listener by the broadcast's action.
 */
package com.ce.sdk.services.point;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.point.PointIntentService;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * The signed-in user's loyalty points: balance, summary, history and the linked loyalty card. The
 * result goes to the listener set for that kind; a reply that arrives while no such listener is
 * set is dropped.
 */
public class PointService extends Service {

    /**
     * Built in onCreate from this service and returned for every bind.
     */
    private LocalBinder<? extends Service> binder;

    private PointBalanceListener pointBalanceListener;

    private PointSummaryListener pointSummaryListener;

    private PointHistoryListener pointHistoryListener;

    private PointExternalIDServiceListener pointExternalIDServiceListener;

    /**
     * Stays registered across requests and never hands itself to stopListening, unlike the order
     * and payment receivers; each reply is dispatched by its action.
     */
    private final BroadcastReceiver pointBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing bundle and a missing response both give a null response, and only then is
            // an error built; a present response wins even if the bundle also carries error flags.
            Parcelable response = bundle != null ? bundle.getParcelable(PointIntentService.POINT_RESPONSE_KEY) : null;
            IncentivioException error = response == null ? error(bundle) : null;
            String action = intent.getAction();
            // The listener check sits in the condition, so a balance reply with no balance
            // listener fails every later test, since the actions differ, and is dropped.
            if (PointIntentService.ACTION_POINT_BALANCE.equals(action) && pointBalanceListener != null) {
                if (error == null) {
                    // The cast assumes a balance reply carries a PointBalanceResponse; another
                    // Parcelable type here would throw ClassCastException.
                    pointBalanceListener.onPointBalanceServiceSuccess((PointBalanceResponse) response);
                } else {
                    pointBalanceListener.onPointBalanceServiceError(error);
                }
            } else if (PointIntentService.ACTION_POINT_SUMMARY.equals(action) && pointSummaryListener != null) {
                if (error == null) {
                    pointSummaryListener.pointSummarySuccess((PointSummaryResponse) response);
                } else {
                    pointSummaryListener.pointSummaryError(error);
                }
            } else if (PointIntentService.ACTION_POINT_HISTORY.equals(action) && pointHistoryListener != null) {
                if (error == null) {
                    pointHistoryListener.onPointHistoryServiceSuccess((PointHistoryResponse) response);
                } else {
                    pointHistoryListener.onPointHistoryServiceError(error);
                }
            } else if (PointIntentService.ACTION_LOYALTY_CARD_ID.equals(action) && pointExternalIDServiceListener != null) {
                if (error == null) {
                    pointExternalIDServiceListener.onPointExternalIDServiceSuccess((PointExternalIDResponse) response);
                } else {
                    pointExternalIDServiceListener.onPointExternalIDServiceError(error);
                }
            }
        }
    };

    /**
     * 1004 for an error the server reported (its code and message), 1003 for an empty answer.
     */
    private static IncentivioException error(Bundle bundle) {
        // Worked case: is_error true with incentivio_code "X" gives 1004 with code X and the text
        // from incentivio_message; is_error true without a code, or is_error false, falls through
        // to 1003.
        if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", "Point response is empty.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // The filter must list the same four actions the receiver tests, or those replies never
        // reach it.
        IntentFilter filter = new IntentFilter(PointIntentService.ACTION_POINT_BALANCE);
        filter.addAction(PointIntentService.ACTION_POINT_SUMMARY);
        filter.addAction(PointIntentService.ACTION_POINT_HISTORY);
        filter.addAction(PointIntentService.ACTION_LOYALTY_CARD_ID);
        LocalBroadcastManager.getInstance(this).registerReceiver(pointBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate, so replies
        // stop reaching the receiver once the service is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pointBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setPointBalanceListener(PointBalanceListener pointBalanceListener) {
        this.pointBalanceListener = pointBalanceListener;
    }

    public void setPointSummaryListener(PointSummaryListener pointSummaryListener) {
        this.pointSummaryListener = pointSummaryListener;
    }

    public void setPointHistoryListener(PointHistoryListener pointHistoryListener) {
        this.pointHistoryListener = pointHistoryListener;
    }

    public void setPointExternalIDServiceListener(PointExternalIDServiceListener pointExternalIDServiceListener) {
        this.pointExternalIDServiceListener = pointExternalIDServiceListener;
    }

    public void getPointBalance() throws IncentivioException {
        // Each request method throws code 1002 without starting anything when its own listener is
        // unset; the other three listeners are not checked.
        if (pointBalanceListener == null) {
            throw new IncentivioException(1002, "PointBalanceListener is null", "PointBalanceListener is not set.");
        }
        // Balance and summary take no request, so a null parcelable is sent as the extra.
        start(PointIntentService.ACTION_POINT_BALANCE, null);
    }

    public void getPointSummary() throws IncentivioException {
        if (pointSummaryListener == null) {
            throw new IncentivioException(1002, "PointSummaryListener is null", "PointSummaryListener is not set.");
        }
        start(PointIntentService.ACTION_POINT_SUMMARY, null);
    }

    public void getPointHistory(PointHistoryRequest request) throws IncentivioException {
        if (pointHistoryListener == null) {
            throw new IncentivioException(1002, "PointHistoryListener is null", "PointHistoryListener is not set.");
        }
        start(PointIntentService.ACTION_POINT_HISTORY, request);
    }

    public void setLoyaltyCardId(PointLoyaltyCardIdRequest request) throws IncentivioException {
        if (pointExternalIDServiceListener == null) {
            throw new IncentivioException(1002, "PointExternalIDServiceListener is null", "PointExternalIDServiceListener is not set.");
        }
        start(PointIntentService.ACTION_LOYALTY_CARD_ID, request);
    }

    private void start(String requestTag, Parcelable request) {
        // An explicit intent to PointIntentService; the action name travels in the request_tag
        // extra, not as the intent's action.
        Intent intent = new Intent(this, PointIntentService.class);
        intent.putExtra("request_tag", requestTag);
        intent.putExtra(PointIntentService.EXTRA_POINT_REQUEST, request);
        startService(intent);
    }
}
