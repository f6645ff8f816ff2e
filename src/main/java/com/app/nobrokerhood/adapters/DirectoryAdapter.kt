/*
 * Lists directory entries, each with an icon and a title, and passes a tapped entry to an
 * OnItemClickListener. The listener's openUrl is called when the entry has a non-blank url, and
 * openScreen otherwise. Rows are inflated from directory_item and bound by position. updateItems
 * replaces the list and redraws every row.
 */
package com.app.nobrokerhood.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.DirectoryItem
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide

class DirectoryAdapter(
    private var context: Context,
    private var directoryItems: List<DirectoryItem>,
    private val onActionListener: OnItemClickListener,
) :
    RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder>() {

    override fun getItemCount(): Int {
        return directoryItems.size
    }

    override fun onBindViewHolder(holder: DirectoryViewHolder, position: Int) {
        // If binding a row throws, the error is logged and the row is left as far as binding got.
        try {
            val item = directoryItems[position]


            // A value starting with "http" is loaded through Glide. Anything else is treated as a
            // key and turned into a drawable resource id by getDirectoryIcon.
            if (!item.iconUrl.isBlank() && item.iconUrl.startsWith("http")) {
                holder.itemView.findViewById<ImageView>(R.id.iv_icon).let {
                    with(
                        it
                    ) {
                        Glide.with(this).load(item.iconUrl).into(this)
                    }
                }
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(AppUtils.getInstance().getDirectoryIcon(item.iconUrl))
            }


            holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title

            holder.itemView.findViewById<RelativeLayout>(R.id.rl_main_layout).setOnClickListener {
                handleItemClick(item)
            }
        } catch (e: java.lang.Exception) {
            Logger.logException(e)
        }
    }

    private fun handleItemClick(item: DirectoryItem) {
        // A url that is null, empty or only whitespace sends the tap to openScreen.
        if (!item.url.isNullOrBlank())
            onActionListener.openUrl(item)
        else
            onActionListener.openScreen(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.directory_item, parent, false)
        return DirectoryViewHolder(itemView)
    }

    /**
     * The list reference is swapped, not copied, and every visible row binds again.
     */
    fun updateItems(navItems: List<DirectoryItem>) {
        directoryItems = navItems
        notifyDataSetChanged()
    }

    inner class DirectoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun openUrl(item: DirectoryItem)
        fun openScreen(item: DirectoryItem)
    }

}
