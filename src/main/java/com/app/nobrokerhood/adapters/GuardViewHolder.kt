/*
 * Caches the photo, name and call-button views of one guard row, so binding does not search the
 * layout again each time a row is reused.
 */
package com.app.nobrokerhood.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class GuardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val profileImageView: ImageView = itemView.findViewById(R.id.image_view_profile)
    val userNameTextView: TextView = itemView.findViewById(R.id.user_Name_TextView)
    val callImageView: ImageView = itemView.findViewById(R.id.callImageView)
}
