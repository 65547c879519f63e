package com.ce.sdk.domain.payment;

/**
 * Whether an order type of a store takes payment: always, optionally (pay in store), or never.
 */
public enum PaymentMode {
    PAYMENT_REQUIRED, PAYMENT_OPTIONAL, NO_PAYMENT
}
