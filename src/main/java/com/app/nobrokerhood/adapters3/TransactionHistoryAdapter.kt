/*
 * Shows club payment history rows with receipt number, rupee amount, payment status, and creation
 * date and time. Items only accumulate through addHistory. Each bind fills the row inside one try
 * block, so a failing row is logged rather than crashing the list.
 */
package com.app.nobrokerhood.adapters3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.models.ClubTransactionHistoryResponse
import com.app.nobrokerhood.utilities.CurrencyFormatter
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.PaymentStatusColors
import java.text.SimpleDateFormat
import java.util.Date

class TransactionHistoryAdapter :
    RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder>() {
    private val items: MutableList<ClubTransactionHistoryResponse.History> =
        ArrayList<ClubTransactionHistoryResponse.History>()
    /**
     * hh is the 12-hour clock and a adds the AM/PM marker, with a literal " | " between date and
     * time.
     */
    private val datePattern = "dd MMM, yyyy | hh:mm a"

    class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends without clearing, so passing the same page twice shows duplicates.
     * notifyDataSetChanged rebinds every row.
     */
    fun addHistory(data: List<ClubTransactionHistoryResponse.History>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // An exception partway through leaves the views set before it unchanged, and the rest keep
        // recycled values.
        try {
            val model = items[position]
            holder.itemView.findViewById<TextView>(R.id.tv_receipt_number).text =
                model.transaction.transactionNumber
            holder.itemView.findViewById<TextView>(R.id.tv_transaction_value).text =
                CurrencyFormatter.formatRupees(model.amount.toFloat(), true)
            holder.itemView.findViewById<TextView>(R.id.tv_view_receipt).visibility =
                if (model.transaction.isCanViewReceipt) View.GONE else View.GONE
            val tvStatus = holder.itemView.findViewById<TextView>(R.id.tv_invoice_status)
            tvStatus.text = model.transaction.paymentStatus.value

            // Built on each bind with the default locale, and createdOn is read as epoch
            // milliseconds.
            val format = SimpleDateFormat(datePattern)
            val dateTime = format.format(Date(model.createdOn))
            holder.itemView.findViewById<TextView>(R.id.tv_transaction_date).text = dateTime

            // Color the status text by payment status
            if (model.transaction.paymentStatus.value != null) {
                // The color comes from the app-wide context keyed on enumValue. When value is null
                // the color is not set, and the recycled color stays.
                tvStatus.setTextColor(PaymentStatusColors.getStatusColor(DoorAppController.getInstance(), model.transaction.paymentStatus.enumValue))
            }

        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * The row is inflated without attaching, and RecyclerView adds it to the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transaction_history, parent, false)
        return TransactionViewHolder(v)
    }
}
