/*
 * Holds a row's status text, icon and title views. Each one is looked up once when the holder is
 * created, so bind code reuses them without searching again.
 */
package com.app.nobrokerhood.adapters3

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class StatusIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val statusView: TextView = itemView.findViewById(R.id.statusTextView)
    val iconView: ImageView = itemView.findViewById(R.id.iconImageView)
    val titleView: TextView = itemView.findViewById(R.id.titleTextView)
}
