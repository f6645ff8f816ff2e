/*
 * Caches the icon and name views of one app row, looked up once from the inflated item_upi_app
 * layout.
 */
package com.app.nobrokerhood.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class UpiAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val appIconImageView: ImageView = itemView.findViewById(R.id.appIconImageView)
    val appNameTextView: TextView = itemView.findViewById(R.id.appNameTextView)
}
