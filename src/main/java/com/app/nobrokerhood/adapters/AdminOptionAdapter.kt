/*
 * Shows admin options in a RecyclerView, each row with an icon, a title and an optional count
 * badge. Taps are passed to a listener supplied by the host. onBindViewHolder fills the inflated
 * item_admin_option row from the item at that position. handleItemClick then calls openUrl or
 * openScreen, depending on whether the item has a url. updateItems swaps the whole list and
 * redraws every row.
 */
package com.app.nobrokerhood.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.AdminOptionItem
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide

class AdminOptionAdapter(
    private var context: Context,
    private var adminOptionItems: List<AdminOptionItem>,
    private val onActionListener: AdminOptionActionListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class AdminOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return adminOptionItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If binding one row throws, the error is logged and swallowed, so that row may be left
        // partly bound instead of crashing the list.
        try {
            val item = adminOptionItems[position]
            val iv_icon = holder.itemView.findViewById<ImageView>(R.id.iv_icon)

            if (!item.iconUrl.isBlank() && item.iconUrl.startsWith("http")) {
                Glide.with(iv_icon).load(item.iconUrl).into(iv_icon)
            } else {
                iv_icon.setImageResource(AppUtils.getInstance().getNoticeIcon(item.iconUrl))
            }

            // Only share, how_it_works, settings, version and logout get the color_DDDDDD tint;
            // any other key leaves the current filter as it is.
            when (item.iconUrl) {
                "share", "how_it_works", "settings", "version" -> iv_icon.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.color_DDDDDD
                    )
                )
                "logout" -> iv_icon.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.color_DDDDDD
                    )
                )
            }

            val tv_count = holder.itemView.findViewById<TextView>(R.id.tv_count)
            // The badge hides for a null or empty count and for "0". A count of "3" is shown as 3.
            if (TextUtils.isEmpty(item.count) == true || item.count.equals("0", true)) {
                tv_count.visibility = View.GONE
            } else {
                tv_count.visibility = View.VISIBLE
                tv_count.text = item.count
            }


            holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title

            holder.itemView.findViewById<RelativeLayout>(R.id.rl_main_layout).setOnClickListener {
                handleItemClick(item)
            }
        } catch (e: java.lang.Exception) {
            Logger.logException(e)
        }
    }

    private fun handleItemClick(item: AdminOptionItem) {
        // A url that is null, empty or only whitespace counts as absent, so the tap goes to
        // openScreen.
        if (!item.url.isNullOrBlank()) onActionListener.openUrl(item)
        else onActionListener.openScreen(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_admin_option, parent, false)
        return AdminOptionViewHolder(itemView)
    }

    /**
     * The list is replaced by reference, not copied, and notifyDataSetChanged makes every visible
     * row bind again.
     */
    fun updateItems(navItems: List<AdminOptionItem>) {
        adminOptionItems = navItems
        notifyDataSetChanged()
    }

    interface AdminOptionActionListener {
        fun openUrl(item: AdminOptionItem)
        fun openScreen(item: AdminOptionItem)
    }
}
