/*
 * Enumerates three sort choices, NEWEST, PRICE_ASC and PRICE_DESC, with no behaviour of its own.
 */
package com.gallafen.app.domain.sort;

public enum EventSortType {
    NEWEST, PRICE_ASC, PRICE_DESC;
}
