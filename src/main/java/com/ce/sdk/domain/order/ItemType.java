package com.ce.sdk.domain.order;

/**
 * What an order line is. Items are the only kind the app adds.
 */
public enum ItemType {
    ITEM
}
