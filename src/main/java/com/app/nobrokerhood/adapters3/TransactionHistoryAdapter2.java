/*
 * Shows a list of payment transactions, each row with its number, amount, date, a coloured status
 * label and a receipt button that may be hidden. setTransactions replaces the list and redraws it.
 * setClickListener sets an optional callback that receives the row's Transaction from both a row
 * tap and a receipt-button tap. Click handlers are attached once per holder and look up the
 * transaction by adapter position when clicked, so recycled holders report the row they currently
 * show.
 */
package com.app.nobrokerhood.adapters3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.PaymentStatusColors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionHistoryAdapter2 extends RecyclerView.Adapter<TransactionHistoryAdapter2.TransactionViewHolder> {

    private List<Transaction> transactions;
    /**
     * Stays null until setClickListener is called; while null, taps are ignored.
     */
    private TransactionClickListener clickListener = null;

    @Override
    public int getItemCount() {

        if (transactions == null)
            return 0;

        return transactions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final TransactionViewHolder holder, final int position) {

        // Assumes setTransactions has been called; positions come from getItemCount, which is 0
        // for a null list.
        Transaction transaction = transactions.get(position);
        holder.bind(transaction);
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_transaction_history, parent, false);
        return new TransactionViewHolder(view);
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    public void setClickListener(TransactionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView transactionNumberView;
        TextView amountView;
        TextView dateView;
        TextView receiptButton;
        TextView statusView;

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
            transactionNumberView = itemView.findViewById(R.id.tv_transaction_number);
            amountView = itemView.findViewById(R.id.tv_amount);
            dateView = itemView.findViewById(R.id.tv_date);
            receiptButton = itemView.findViewById(R.id.tv_view_receipt);
            statusView = itemView.findViewById(R.id.tv_status);

            // Set once in the constructor rather than in bind; the position is read at click time
            // so a rebound holder reports its current transaction.
            receiptButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTransactionClick(transactions.get(getAdapterPosition()));
                    }
                }
            });

            // A tap anywhere on the row does the same as the receipt button.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTransactionClick(transactions.get(getAdapterPosition()));
                    }
                }
            });
        }

        void bind(Transaction transaction) {
            Transaction.PaymentStatus status = transaction.getPaymentStatus();
            // When the status is null, neither the label text nor its colour is updated.
            if (status != null) {

                // Maps the status enum string to one of three labels: Processing, Failed or Paid.
                switch (status.getEnumValue()) {

                    case "INITIATED":
                    case "PENDING":
                    case "UPI_SUBMITTED":

                        statusView.setText("Processing");
                        break;

                    case "FAILED":
                    case "REJECTED":
                    case "REVERTED":

                        statusView.setText("Failed");
                        break;

                    // Awaiting approval shows the same label as the in-progress group above.
                    case "PENDING_APPROVAL":

                        statusView.setText("Processing");
                        break;

                    case "SUCCESS":

                        // The label left in place is "Paid", which replaces the text set on this
                        // line.
                        statusView.setText(status.getValue());
                        statusView.setText("Paid");
                        break;

                    // Unlisted statuses leave the label text as it was from the holder's last
                    // bind.
                    default:
                        break;
                }

                Context context = itemView.getContext();
                // The colour is set for every non-null status, including ones not matched by the
                // switch.
                statusView.setTextColor(PaymentStatusColors.getStatusColor(context, status.getEnumValue()));
            }            
            transactionNumberView.setText(transaction.getTransactionNumber());
            amountView.setText(CurrencyFormatter.formatRupees(transaction.getAmount(),true));

            // Formats as a two-digit day, short month name and two-digit year in the default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
            // The transaction date is a string of epoch milliseconds; a non-numeric value makes
            // parseLong throw NumberFormatException.
            String text = sdf.format(new Date(Long.parseLong(transaction.getTransactionDate())));
            dateView.setText(text);

            // GONE removes the button from the layout, but a tap on the row still triggers the
            // click callback.
            if (transaction.isCanViewReceipt())
                receiptButton.setVisibility(View.VISIBLE);
            else
                receiptButton.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the screen to receive the tapped transaction.
     */
    public interface TransactionClickListener {
        void onTransactionClick(Transaction transaction);
    }
}
