/*
 * Stand-in for Square In-App Payments SDK card entry (com.squareup.sdk.in-app-payments:card-
 * entry): no registry reachable here serves it. Square is a billing host: in this stand-in the
 * card entry is always cancelled, so no card and no nonce is ever made.
 */
package sqip;

/**
 * Result of the card entry screen: the entered card, or cancelled.
 */
public class CardEntryActivityResult {

    private final CardDetails successValue;

    CardEntryActivityResult(CardDetails successValue) {
        this.successValue = successValue;
    }

    public boolean isSuccess() {
        return successValue != null;
    }

    public boolean isCanceled() {
        return successValue == null;
    }

    public CardDetails getSuccessValue() {
        return successValue;
    }
}
