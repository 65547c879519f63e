package com.ce.sdk.domain.payment;

/**
 * The outcome of a payment. The names are the error scenarios of the display messages; the value
 * is the text shown when no message is stored for the scenario.
 */
public enum OrderStatus {
    ORDER_SUCCESS("Your order is placed."),
    PAYMENT_SUCCESS("Your payment went through and your order is placed."),
    PAYMENT_FAILED("Your payment did not go through. Please try another card."),
    PAYMENT_DECLINED("Your card was declined."),
    ORDER_FAILED("We could not place your order. Please try again.");

    private final String value;

    OrderStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
