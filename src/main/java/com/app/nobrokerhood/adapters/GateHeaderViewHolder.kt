/*
 * Holds the gate-name text view for a header row, looked up once when the holder is created.
 */
package com.app.nobrokerhood.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class GateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val gateNameTextView: TextView = itemView.findViewById(R.id.gateNameTextView)
}
