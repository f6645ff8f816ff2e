/*
 * Shows a history of service payments. Each row holds the transaction number, a formatted date and
 * time, the rupee amount, an optional description, the payer, and a cash or UPI icon. The status
 * text starts as the status's display value and is then replaced by a short label chosen from the
 * status enum name, with its colour taken from PaymentStatusColors. The list can be replaced or
 * appended to, and neither call notifies the RecyclerView, so the caller must.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ServicePaymentResponseData;
import com.app.nobrokerhood.models.TransactionStatus;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.PaymentStatusColors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServiceTransactionAdapter extends RecyclerView.Adapter<ServiceTransactionAdapter.TransactionHolder> {
    private Context context;
    /**
     * Held by reference; addTransactions appends to this same list, so it must be mutable.
     */
    private List<ServicePaymentResponseData> transactions;

    public ServiceTransactionAdapter(Context context, List<ServicePaymentResponseData> transactions) {
        this.transactions = transactions;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Accepts a raw List; an element that is not ServicePaymentResponseData fails only when bound,
     * and the cast exception is logged there.
     */
    public void addTransactions(List transactions) {
        this.transactions.addAll(transactions);
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {

        try {
            final ServicePaymentResponseData transaction = transactions.get(position);

            // Concatenating with an empty string turns the number, or null, into text.
            holder.numberText.setText("" + transaction.getTransactionNumber());
            String date = "dd MMM, yyyy | hh:mm a";

            SimpleDateFormat ft = new SimpleDateFormat(date);
            // The timestamp string is parsed as epoch milliseconds; a non-numeric value throws
            // NumberFormatException, which the catch below logs, leaving the rest of the row
            // unbound.
            Date netDate = (new Date(Long.parseLong(transaction.getTimestamp())));

            String dDate = ft.format(netDate);
            holder.dateText.setText(dDate);
            // The amount arrives as a string and is parsed to a float, so "250.5" becomes 250.5f
            // before CurrencyFormatter formats it.
            holder.amountText.setText(CurrencyFormatter.formatRupees(Float.parseFloat(transaction.getAmount()), true));
            holder.descriptionText.setText(transaction.getDescription());
            holder.statusText.setText(transaction.getTransactionStatus().getValue());
            holder.paidByText.setText("|  Paid by: " + transaction.getPayer().getName());
            // Only CASH, in any letter case, gets the money icon; every other mode shows the UPI
            // icon, and a null mode throws and is logged.
            if (transaction.getServantTransactionMode().equalsIgnoreCase("CASH"))
                holder.typeIcon.setImageResource(R.drawable.ic_money);
            else {
                holder.typeIcon.setImageResource(R.drawable.ic_upi);
            }
            // TextUtils.isEmpty covers both null and "", so rows without a description hide the
            // field.
            if (!TextUtils.isEmpty(transaction.getDescription())) {
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }

            TransactionStatus transactionStatus = transaction.getTransactionStatus();
            if (transaction.getTransactionStatus() == null)
                return;
            // Several enum names share a label, so PENDING_APPROVAL, PENDING and UPI_SUBMITTED all
            // show "Processing"; a name not listed keeps the display value set earlier, and the
            // colour is still applied.
            switch (transactionStatus.getEnumValue()) {
                case "SUCCESS":
                    holder.statusText.setText("Paid");
                    break;
                case "INITIATED":
                    holder.statusText.setText("Initiated");
                    break;
                case "PENDING_APPROVAL":
                case "PENDING":
                case "UPI_SUBMITTED":
                    holder.statusText.setText("Processing");
                    break;
                case "REVERTED":
                case "REJECTED":
                case "FAILED":
                    holder.statusText.setText("Failed");
                    break;
            }

            holder.statusText.setTextColor(PaymentStatusColors.getStatusColor(context, transactionStatus.getEnumValue()));
        } catch (Exception exception) {
            // A failure partway through leaves the fields set before it as they are, and the
            // remaining fields keep what the recycled holder last showed.
            Logger.logException(exception);
        }

    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_service_transaction_history, parent, false);
        return new TransactionHolder(itemView);
    }

    public class TransactionHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private TextView amountText;
        private TextView statusText;
        private TextView descriptionText;
        private TextView dateText;
        private ImageView typeIcon;
        private TextView paidByText;

        public TransactionHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tv_transaction_number);
            amountText = itemView.findViewById(R.id.tv_payment_amount);
            statusText = itemView.findViewById(R.id.tv_payment_status);
            descriptionText = itemView.findViewById(R.id.tv_transaction_description);
            dateText = itemView.findViewById(R.id.tv_payment_date);
            typeIcon = itemView.findViewById(R.id.iv_transaction_type);
            paidByText = itemView.findViewById(R.id.tv_paid_by);
        }
    }

    /**
     * Swaps the reference; later addTransactions calls append to this new list.
     */
    public void setTransactions(List transactions) {
        this.transactions = transactions;
    }
}
