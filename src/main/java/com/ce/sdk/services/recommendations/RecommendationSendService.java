/*
 * Sends a record of what was ordered to RecommendationsIntentService. It registers no receiver, so
 * a reply to the request is never read here.
 */
package com.ce.sdk.services.recommendations;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.core.services.recommendations.RecommendationsIntentService;
import com.ce.sdk.domain.recommendations.RecommendationSendRequest;
import com.ce.sdk.util.LocalBinder;

/**
 * Tells the backend what was ordered after recommendations were shown. Nobody waits for the
 * answer.
 */
public class RecommendationSendService extends Service {

    private LocalBinder<? extends Service> binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts the intent service with the send action as the request tag and the request as an
     * extra. It returns at once, reports no result or error, and needs no listener.
     */
    public void sendRecommendations(RecommendationSendRequest recommendationSendRequest) {
        Intent intent = new Intent(this, RecommendationsIntentService.class);
        intent.putExtra("request_tag", RecommendationsIntentService.ACTION_SEND_RECOMMENDATIONS);
        intent.putExtra(RecommendationsIntentService.EXTRA_REQUEST, recommendationSendRequest);
        startService(intent);
    }
}
