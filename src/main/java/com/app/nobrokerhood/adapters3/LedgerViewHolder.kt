/*
 * Holds the five views of one ledger entry row, looked up once when the holder is created so
 * LedgerAdapter can fill them on each bind without repeated lookups.
 */
package com.app.nobrokerhood.adapters3

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class LedgerViewHolder internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Internal, so only code in this module, such as LedgerAdapter, reads these views.
     */
    internal val dateTextView: TextView
    internal val descriptionTextView: TextView
    internal val typeImageView: ImageView
    internal val referenceTextView: TextView
    internal val amountTextView: TextView

    init {
        typeImageView = itemView.findViewById(R.id.iv_transaction_type)
        dateTextView = itemView.findViewById(R.id.tv_ledger_date)
        descriptionTextView = itemView.findViewById(R.id.tv_ledge_desc)
        referenceTextView = itemView.findViewById(R.id.tv_leger_ref_value)
        amountTextView = itemView.findViewById(R.id.tv_leger_amount)
    }
}
