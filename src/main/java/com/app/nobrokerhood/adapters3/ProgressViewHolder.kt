/*
 * Holds the loading footer row, which binds no data.
 */
package com.app.nobrokerhood.adapters3

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProgressViewHolder internal constructor(view: View) :
    RecyclerView.ViewHolder(view)
