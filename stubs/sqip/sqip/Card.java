/*
 * Stand-in for Square In-App Payments SDK card entry (com.squareup.sdk.in-app-payments:card-
 * entry): no registry reachable here serves it. Square is a billing host: in this stand-in the
 * card entry is always cancelled, so no card and no nonce is ever made.
 */
package sqip;

/**
 * The non-secret details of an entered card.
 */
public class Card {

    /**
     * Card brands.
     */
    public enum Brand {
        OTHER_BRAND, VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER
    }

    private final Brand brand;
    private final String lastFourDigits;
    private final int expirationMonth;
    private final int expirationYear;
    private final String postalCode;

    Card(Brand brand, String lastFourDigits, int expirationMonth, int expirationYear, String postalCode) {
        this.brand = brand;
        this.lastFourDigits = lastFourDigits;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.postalCode = postalCode;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
