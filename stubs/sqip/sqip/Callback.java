/*
 * Stand-in for Square In-App Payments SDK card entry (com.squareup.sdk.in-app-payments:card-
 * entry): no registry reachable here serves it. Square is a billing host: in this stand-in the
 * card entry is always cancelled, so no card and no nonce is ever made.
 */
package sqip;

/**
 * Receives a result.
 */
public interface Callback<T> {

    void onResult(T result);
}
