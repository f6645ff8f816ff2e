/*
 * Holds the single text view for the opening balance row, found once when LedgerAdapter creates
 * the holder.
 */
package com.app.nobrokerhood.adapters3

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class OpeningBalanceViewHolder internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    internal val balanceTextView: TextView = itemView.findViewById(R.id.tv_opening_balance_amount)
}
