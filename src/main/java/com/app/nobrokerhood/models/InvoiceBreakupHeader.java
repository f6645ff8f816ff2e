/*
 * Declares no fields or methods; it only implements the breakup item interface.
 */
package com.app.nobrokerhood.models;

import com.app.nobrokerhood.callbacks.InvoiceBreakupItem;

public class InvoiceBreakupHeader implements InvoiceBreakupItem {
}
