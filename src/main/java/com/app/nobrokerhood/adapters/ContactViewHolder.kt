/*
 * Caches one contact row's icon, title and call image views, looked up by id once when the holder
 * is created, so binding code can reuse them without searching again.
 */
package com.app.nobrokerhood.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView = itemView.findViewById(R.id.iconView)
    val titleView: TextView = itemView.findViewById(R.id.titleView)
    val callImageView: ImageView = itemView.findViewById(R.id.callImageView)
}
