/*
 * Lists apps given as ResolveInfo entries, showing each app's icon and label as loaded from the
 * package manager, and reports taps through onAppClick. Entries go straight into the public apps
 * list, which sends no change notice, so whoever edits that list also has to call a notify method.
 */
package com.app.nobrokerhood.adapters

import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R

class UpiAppsAdapter : RecyclerView.Adapter<UpiAppViewHolder>() {

    val apps: ArrayList<ResolveInfo> = ArrayList()

    var onAppClick: ((ResolveInfo) -> Unit)? = null

    override fun getItemCount(): Int = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiAppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_upi_app, parent, false)
        return UpiAppViewHolder(view)
    }

    override fun onBindViewHolder(holder: UpiAppViewHolder, position: Int) {
        val app = apps[position]
        val context = holder.itemView.context
        val packageManager = context.packageManager

        holder.appIconImageView.setImageDrawable(app.loadIcon(packageManager))
        holder.appNameTextView.text = app.loadLabel(packageManager)

        // layoutPosition is read at tap time, so the app passed on matches the row's current
        // position.
        holder.itemView.setOnClickListener {
            onAppClick?.invoke(apps[holder.layoutPosition])
        }
    }
}
