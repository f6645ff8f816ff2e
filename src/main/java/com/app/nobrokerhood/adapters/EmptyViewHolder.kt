/*
 * Wraps a row view in a holder that has no fields and needs no binding.
 */
package com.app.nobrokerhood.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
