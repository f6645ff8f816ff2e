/*
 * Lists invoices as read-only charge rows, each with a title, an amount and a "view invoice"
 * action that hands the tapped invoice to an optional listener. setInvoices swaps in a new list
 * and refreshes every row. The click handler finds the invoice by its position at the time of the
 * tap.
 */
package com.app.nobrokerhood.adapters3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.utilities.CurrencyFormatter;

import java.util.List;

public class MaintenanceChargeAdapter extends RecyclerView.Adapter<MaintenanceChargeAdapter.ChargeViewHolder> {

    /**
     * Stays null until setInvoices is called. A null list shows no rows.
     */
    private List<Invoice> invoices = null;

    @Override
    public int getItemCount() {
        if (invoices == null) {
            return 0;
        }

        return invoices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChargeViewHolder holder, int position) {

        holder.bind(invoices.get(position));
    }

    @NonNull
    @Override
    public ChargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        View chargeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maintenance_charge, parent, false);

        return new ChargeViewHolder(chargeView);
    }

    public void setInvoices(List<Invoice> invoices) {
        this.invoices = invoices;
        notifyDataSetChanged();
    }

    /**
     * Optional. It is read at tap time, so it can be set after rows are already bound.
     */
    private OnInvoiceClickListener listener = null;

    public void setListener(OnInvoiceClickListener listener) {
        this.listener = listener;
    }

    //region ViewHolder

    class ChargeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView amountView;
        TextView viewInvoiceButton;

        public ChargeViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_charge_type);
            amountView = itemView.findViewById(R.id.tv_charge_value);

            viewInvoiceButton = itemView.findViewById(R.id.tv_view_invoice);
        }

        public void bind(Invoice invoice) {

            titleView.setText(invoice.getTitle());

            amountView.setText(CurrencyFormatter.formatRupees(invoice.getAmount(), false));

            // A new click listener is attached on every bind and replaces the one left on the
            // recycled view.
            viewInvoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns NO_POSITION (-1) while a layout update is in progress. Taps made
                    // in that state are ignored.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if(listener != null){
                        // Looks the invoice up by its current position instead of keeping the
                        // invoice from bind time, so a tap reaches whatever invoice the row now
                        // shows.
                        listener.onInvoiceClick(invoices.get(adapterPosition));
                    }
                }
            });
        }
    }

    //endregion

    //region Listener
    public interface OnInvoiceClickListener {

        void onInvoiceClick(Invoice invoice);
    }
    //endregion
}
