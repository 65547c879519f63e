package com.ce.sdk.domain.order;

/**
 * The state of an order: OPEN while it is being built, PLACED once it is paid.
 */
public enum OrderStatus {
    OPEN, PLACED
}
