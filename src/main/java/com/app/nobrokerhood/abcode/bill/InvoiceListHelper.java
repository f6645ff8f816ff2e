/*
 * Turns a list of invoices into rows for a dues list and answers questions about which invoice
 * rows the user has checked. The list builder puts a total row first, then a header and the
 * invoices, but adds those two only when there are invoices. The other methods scan such mixed
 * lists, skip every row that is not an Invoice, and work on the checked ones.
 */
package com.app.nobrokerhood.abcode.bill;

import com.app.nobrokerhood.callbacks.MaintenanceItem;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceInvoiceHeaderView;
import com.app.nobrokerhood.models.MaintenanceSummary;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListHelper {
    /**
     * Returns true if at least one Invoice row is checked. A null list gives false, and rows that
     * are not invoices, such as the summary or the header, are ignored.
     */
    public boolean hasCheckedInvoice(List<MaintenanceItem> invoices) {
        boolean checked = false;

        if (invoices == null) {
            return false;
        }

        for (MaintenanceItem invoice : invoices) {
            if ((invoice instanceof Invoice)) {
                if (((Invoice) invoice).isChecked()) {
                    checked = true;
                }
            }
        }

        return checked;
    }

    /**
     * The list must not be null. Example: invoices of 100 and 250 give a summary of 350 followed
     * by a header and both invoices, four rows in all. An empty list gives only one summary row of
     * 0, which callers use to tell that there are no invoices.
     */
    public List<MaintenanceItem> buildSummaryList(List<Invoice> invoices) {
        float total = 0f;

        for (Invoice i : invoices) {
            total += i.getAmount();
        }

        MaintenanceSummary maintenanceSummary = new MaintenanceSummary(total);

        List<MaintenanceItem> items = new ArrayList<>();
        items.add(maintenanceSummary);

        if (!invoices.isEmpty()) {
            MaintenanceInvoiceHeaderView receiptHeader = new MaintenanceInvoiceHeaderView();
            items.add(receiptHeader);
            items.addAll(invoices);
        }

        return items;
    }


    /**
     * Sums the amounts of checked Invoice rows only. With checked 100 and 250 and an unchecked 50
     * the result is 350, and a null list gives 0.
     */
    public float sumCheckedAmount(List<MaintenanceItem> invoices) {
        float sum = 0f;

        if (invoices != null) {
            for (Object invoice : invoices) {
                if ((invoice instanceof Invoice)) {
                    if (((Invoice) invoice).isChecked()) {
                        sum = sum + ((Invoice) invoice).getAmount();
                    }
                }
            }
        }

        return sum;
    }

    /**
     * Unlike the other scans, a null list returns null rather than an empty list, so callers must
     * check for it.
     */
    public List<Invoice> getCheckedInvoices(List<MaintenanceItem> invoices) {
        if (invoices == null) {
            return null;
        }

        List<Invoice> checked = new ArrayList<>();

        for (MaintenanceItem it : invoices) {
            if ((it instanceof Invoice)) {
                if (((Invoice) it).isChecked()) {
                    checked.add((Invoice) it);
                }
            }
        }

        return checked;
    }
}
