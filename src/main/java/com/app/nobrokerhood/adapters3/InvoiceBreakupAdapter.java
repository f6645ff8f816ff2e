/*
 * Displays an invoice breakdown as a list of mixed rows: a header, line items and a footer, chosen
 * by each item's runtime class. setItems replaces the whole list and refreshes it. getItemViewType
 * turns the class into a type code, and onCreateViewHolder inflates the layout for that code.
 * onBindViewHolder then fills in line items and the footer, while the header comes entirely from
 * its layout.
 */
package com.app.nobrokerhood.adapters3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.InvoiceBreakupItem;
import com.app.nobrokerhood.models.InvoiceBreakupFooter;
import com.app.nobrokerhood.models.InvoiceBreakupHeader;
import com.app.nobrokerhood.models.InvoiceLineItem;
import com.app.nobrokerhood.utilities.CurrencyFormatter;

import java.util.List;

public class InvoiceBreakupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setItems is called. A null list shows no rows.
     */
    private List<InvoiceBreakupItem> items = null;

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int id) {
        // Type codes are 0 for a line item, 1 for the header and 2 for the footer. Any other
        // InvoiceBreakupItem falls back to 0 and is created as a line-item row.
        InvoiceBreakupItem item = items.get(id);

        if (item instanceof InvoiceBreakupHeader) {
            return 1;
        }

        if (item instanceof InvoiceLineItem) {
            return 0;
        }

        if (item instanceof InvoiceBreakupFooter) {
            return 2;
        }

        return 0;
    }

    /**
     * Keeps the caller's list as it is and redraws every row.
     */
    public void setItems(List<InvoiceBreakupItem> breakup) {
        this.items = breakup;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class, not on the type code. Each cast relies on
        // getItemViewType having created the matching holder for that position. For example, an
        // InvoiceBreakupFooter at position 5 gets code 2 and so a FooterViewHolder. A
        // HeaderViewHolder matches neither branch and has nothing to bind.
        if (holder instanceof LineItemViewHolder) {
            ((LineItemViewHolder) holder).bind((InvoiceLineItem) items.get(position));
        } else if (holder instanceof FooterViewHolder) {

            ((FooterViewHolder) holder).bind((InvoiceBreakupFooter) items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (type) {
            case 1: {

                View header = inflater.inflate(R.layout.item_invoice_breakup_header, parent, false);
                return new HeaderViewHolder(header);
            }
            case 2: {
                View header = inflater.inflate(R.layout.item_invoice_breakup_footer, parent, false);
                return new FooterViewHolder(header);
            }
            // The default label shares the line-item branch, so any unexpected code still inflates
            // a line-item row.
            default:
            case 0: {
                View header = inflater.inflate(R.layout.item_invoice_breakup_entry, parent, false);
                return new LineItemViewHolder(header);
            }
        }
    }

    //region viewholders
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView netPayView;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            netPayView = itemView.findViewById(R.id.tv_net_pay_value);
        }

        public void bind(InvoiceBreakupFooter data) {

            // Shows the invoice total, formatted by CurrencyFormatter with the same second
            // argument that line items use.
            netPayView.setText(CurrencyFormatter.formatRupees(data.getInvoiceAmount(), false));
        }
    }

    class LineItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView valueView;
        TextView commentsView;

        public LineItemViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_breakup_title);
            valueView = itemView.findViewById(R.id.tv_breakup_value);
            commentsView = itemView.findViewById(R.id.tv_breakup_comments);
        }

        public void bind(InvoiceLineItem data) {
            titleView.setText(data.getDescription());
            valueView.setText(CurrencyFormatter.formatRupees(data.getAmount(), false));
            // The third text view shows the line's invoice number, not a free-text comment.
            commentsView.setText(data.getInvoiceNumber());
        }

    }
    //endregion
}
