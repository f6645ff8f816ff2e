/*
 * Shows ledger rows of three kinds (opening balance, entry and loading footer), choosing a layout
 * and holder for each item kind. Callers feed data through addItems, showLoading and
 * removeLoading, and a tap on an entry passes its details to itemClickListener.
 */
package com.app.nobrokerhood.adapters3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.LedgerDetails
import java.text.SimpleDateFormat
import java.util.Locale

class LedgerAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs every position; its order is the display order.
     */
    private val items = mutableListOf<LedgerItem>()

    /**
     * Null leaves entry taps without effect.
     */
    var itemClickListener: ((LedgerDetails) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    // View types: 0 opening balance, 1 ledger entry, 2 loading footer
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is LedgerItem.OpeningBalance -> 0
            is LedgerItem.Entry -> 1
            is LedgerItem.Loading -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any unexpected view type falls back to the entry layout.
        return when (viewType) {
            0 -> OpeningBalanceViewHolder(
                inflater.inflate(
                    R.layout.item_opening_balance, parent, false
                )
            )

            1 -> LedgerViewHolder(
                inflater.inflate(
                    R.layout.item_ladger, parent, false
                )
            )
            2 -> ProgressViewHolder(
                inflater.inflate(
                    R.layout.item_list_progress, parent, false
                )
            )
            else -> LedgerViewHolder(inflater.inflate(R.layout.item_ladger, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is LedgerItem.OpeningBalance -> {
                if (holder is OpeningBalanceViewHolder) {
                    holder.balanceTextView.text = "₹${item.balance}"
                }
            }

            is LedgerItem.Loading -> { }
            is LedgerItem.Entry -> {
                val ledgerItem = item.details
                if (holder is LedgerViewHolder) {
                    // parse throws when tran_date does not begin with a yyyy-MM-dd date, so a
                    // malformed date fails the bind.
                    val parsedDate = isoDateFormat.parse(ledgerItem.tran_date)
                    val formattedDate = displayDateFormat.format(parsedDate)
                    holder.dateTextView.text = formattedDate

                    val description = ledgerItem.small_narration
                    holder.descriptionTextView.text = description ?: ""

                    val ref = ledgerItem.reference_no
                    holder.referenceTextView.text = ref

                    val amount = ledgerItem.amount
                    holder.amountTextView.text = "₹$amount"

                    // A dc of C in either case gets the credit icon; every other value gets the
                    // debit icon.
                    if (ledgerItem.dc.equals("C", ignoreCase = true)) {
                        holder.typeImageView.setImageResource(R.drawable.ic_credit)
                    } else {
                        holder.typeImageView.setImageResource(R.drawable.ic_debit)
                    }

                    holder.itemView.setOnClickListener {
                        itemClickListener?.invoke(ledgerItem)
                    }
                }
            }
        }
    }

    /**
     * Appends without notifying, so the caller must refresh the view afterwards; clear works the
     * same way.
     */
    fun addItems(newItems: List<LedgerItem>) {
        items.addAll(newItems)
    }

    fun showLoading() {
        items.add(LedgerItem.Loading)
        // Refreshes the whole list because no position-specific change is reported.
        notifyDataSetChanged()
    }

    fun removeLoading() {
        // Assumes the loading footer is last: it removes whatever item is last and throws on an
        // empty list.
        items.removeAt(items.size - 1)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
    }

    companion object {
        /**
         * Shared by all adapters; Locale.ENGLISH keeps month abbreviations in English whatever the
         * device language.
         */
        val isoDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val displayDateFormat: SimpleDateFormat =
            SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
    }
}
