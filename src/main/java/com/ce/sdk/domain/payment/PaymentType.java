package com.ce.sdk.domain.payment;

/**
 * How an order is paid: a card nonce or saved card, Google Pay, a gift card, in store (no
 * payment), or nothing to pay (a total of 0).
 */
public enum PaymentType {
    CARD_NOT_PRESENT, GOOGLE_PAY, GIFT_CARD, NO_PAYMENT, PAYMENT_SKIPPED
}
