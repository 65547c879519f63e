/*
 * Fetches recommendations through RecommendationsIntentService and passes each reply to a
 * RecommendationListener, which getRecommendations requires to be set first. A local receiver on
 * the get-recommendations action is registered while requests are outstanding and removed when the
 * pending count returns to zero or the service is destroyed. Each reply produces one callback:
 * success when it carries a response, 1004 for a server-reported error, or 1003 when it is empty.
 */
package com.ce.sdk.services.recommendations;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.recommendations.RecommendationsIntentService;
import com.ce.sdk.domain.recommendations.RecommendationRequest;
import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Asks for items to recommend with the current order.
 */
public class RecommendationsService extends Service {

    private LocalBinder<? extends Service> binder;

    private RecommendationListener recommendationListener;

    /**
     * Outstanding getRecommendations calls; any reply on the action lowers it, whichever request
     * it answers.
     */
    private int pendingRequests;

    private BroadcastReceiver recommendationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count is updated and the receiver possibly removed before the listener runs, so
            // this bookkeeping is done even if the listener throws.
            if (pendingRequests > 0) {
                pendingRequests--;
            }
            if (pendingRequests == 0) {
                LocalBroadcastManager.getInstance(RecommendationsService.this).unregisterReceiver(recommendationsReceiver);
            }
            Bundle bundle = intent.getExtras();
            RecommendationResponse response = bundle == null ? null
                    : (RecommendationResponse) bundle.getParcelable(RecommendationsIntentService.RECOMMENDATION_RESPONSE_KEY);
            // A parsed response wins over the error flag. The flag is read with a default of
            // false, so a bundle without it falls through to the 1003 case.
            if (response != null) {
                recommendationListener.onRecommendationSuccess(response);
            } else if (bundle != null && bundle.getBoolean("is_error")) {
                // Carries the server's own code and message, either of which may be null if the
                // reply lacks them.
                recommendationListener.onRecommendationError(new IncentivioException(1004
                        , bundle.getString("incentivio_code")
                        , bundle.getString("incentivio_message")));
            } else {
                recommendationListener.onRecommendationError(new IncentivioException(1003
                        , "Empty Response"
                        , "Server response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clears any remaining registration and the count so nothing is delivered after
        // destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recommendationsReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setListener(RecommendationListener recommendationListener) {
        this.recommendationListener = recommendationListener;
    }

    public void getRecommendations(RecommendationRequest recommendationRequest) throws IncentivioException {
        if (recommendationListener == null) {
            throw new IncentivioException(1002, "RecommendationListener is null", "recommendationListener is not set.");
        }
        // Registers on the first outstanding request only; later calls rely on the same
        // registration.
        if (pendingRequests == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(recommendationsReceiver,
                    new IntentFilter(RecommendationsIntentService.ACTION_GET_RECOMMENDATIONS));
        }
        pendingRequests++;
        Intent intent = new Intent(this, RecommendationsIntentService.class);
        intent.putExtra("request_tag", RecommendationsIntentService.ACTION_GET_RECOMMENDATIONS);
        intent.putExtra(RecommendationsIntentService.EXTRA_REQUEST, recommendationRequest);
        startService(intent);
    }
}
