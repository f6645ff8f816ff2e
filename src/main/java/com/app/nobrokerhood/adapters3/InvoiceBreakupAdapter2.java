/*
 * Renders an invoice breakup as a RecyclerView list of one header, line-item rows and a footer,
 * all held in one mixed list. getItemViewType maps each item's runtime class to a view type (0
 * line item, 1 header, 2 footer). onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder casts the item back to its class to fill the row. The header gets no data
 * bound. setItems replaces the list and redraws it.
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

public class InvoiceBreakupAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setItems is called; getItemCount treats null as an empty list, so no row is bound
     * before then.
     */
    private List<InvoiceBreakupItem> items = null;

    @Override
    public int getItemCount() {

        if (items == null)
            return 0;

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only called for positions below getItemCount, so items is non-null here.
        InvoiceBreakupItem item = items.get(position);

        if (item instanceof InvoiceBreakupHeader)
            return 1;

        if (item instanceof InvoiceLineItem)
            return 0;

        if (item instanceof InvoiceBreakupFooter)
            return 2;

        // Items of any other class fall back to type 0 and get the line-item layout.
        return 0;
    }

    public void setItems(List<InvoiceBreakupItem> items) {
        this.items = items;
        // The list is kept by reference and every row is redrawn, since no per-item change is
        // reported.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Dispatches on holder class; a BreakupHeaderViewHolder matches neither branch, so nothing
        // is bound for the header.
        if (holder instanceof LineItemViewHolder) {
            InvoiceBreakupItem item = items.get(position);
            ((LineItemViewHolder) holder).bind((InvoiceLineItem) item);
        } else if (holder instanceof BreakupFooterViewHolder) {
            InvoiceBreakupItem item = items.get(position);
            ((BreakupFooterViewHolder) holder).bind((InvoiceBreakupFooter) item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // These case numbers must match the values returned by getItemViewType.
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.item_receipt_breakup_entry, parent, false);
                return new LineItemViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.item_receipt_breakup_header, parent, false);
                return new BreakupHeaderViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_receipt_breakup_footer, parent, false);
                return new BreakupFooterViewHolder(view);
            // Unexpected view types get the line-item layout, the same as type 0.
            default:
                view = inflater.inflate(R.layout.item_receipt_breakup_entry, parent, false);
                return new LineItemViewHolder(view);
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

        public void bind(InvoiceLineItem item) {
            // The row title shows the line item's invoice number.
            titleView.setText(item.getInvoiceNumber());
            // Uses the same formatRupees flag as the footer.
            valueView.setText(CurrencyFormatter.formatRupees(item.getAmount(),false));
            commentsView.setText(item.getDescription());
        }
    }

    class BreakupHeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * The header layout is static, so the holder keeps no view references.
         */
        public BreakupHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    class BreakupFooterViewHolder extends RecyclerView.ViewHolder {

        TextView netPayView;

        public BreakupFooterViewHolder(@NonNull View itemView) {
            super(itemView);
            netPayView = itemView.findViewById(R.id.tv_net_pay_value);
        }

        public void bind(InvoiceBreakupFooter item) {
            // The footer's net pay shows the invoice amount of the footer item.
            netPayView.setText(CurrencyFormatter.formatRupees(item.getInvoiceAmount(),false));
        }
    }
}
