/*
 * Choices for narrowing transaction history; ALL leaves the list unfiltered.
 */
package com.app.nobrokerhood.payment.listeners;

public enum TransactionFilter {
    ALL,
    PAID,
    PROCESSING,
    FAILED,
    REJECTED
}
