package com.ce.sdk.services.order;

/**
 * Receives the message to show after {@link ImHereService#markImHere}: the store's answer, or the
 * reason it failed.
 */
public interface ImHereListener {

    void onImHereResponseMessage(String message);
}
