/*
 * Stand-in for Square In-App Payments SDK card entry (com.squareup.sdk.in-app-payments:card-
 * entry): no registry reachable here serves it. Square is a billing host: in this stand-in the
 * card entry is always cancelled, so no card and no nonce is ever made.
 */
package sqip;

/**
 * An entered card and its nonce.
 */
public class CardDetails {

    private final String nonce;
    private final Card card;

    CardDetails(String nonce, Card card) {
        this.nonce = nonce;
        this.card = card;
    }

    public String getNonce() {
        return nonce;
    }

    public Card getCard() {
        return card;
    }
}
