/*
 * Wraps an item view in a RecyclerView holder that adds no view lookups or state.
 */
package com.app.nobrokerhood.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
