package com.ce.sdk.services.push;

/**
 * Receives the outcome of a test push request.
 */
public interface TriggerPushListener {

    void onPushTriggerSuccess();

    void onPushTriggerError();
}
