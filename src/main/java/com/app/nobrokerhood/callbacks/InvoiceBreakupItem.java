package com.app.nobrokerhood.callbacks;

/**
 * Marker for rows shown in the invoice breakup list.
 */
public interface InvoiceBreakupItem {
}
