package com.app.nobrokerhood.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.MoreItem
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide

/**
 * Footer rows get their own layout and are never bound or made clickable.
 */
class MoreItemsAdapter(
    private val context: Context,
    private var items: List<MoreItem>,
    private val listener: MoreActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Enum to distinguish between item types
    enum class MoreItemType { NORMAL, FOOTER }

    /**
     * ViewHolder for displaying each "More" item.
     */
    inner class MoreItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Interface to handle user interactions with "More" items.
     */
    interface MoreActionListener {
        /**
         * Called when the tapped item has a non-blank url.
         */
        fun onLinkSelected(item: MoreItem)
        /**
         * Called when the tapped item has no url or a blank one.
         */
        fun onActionSelected(item: MoreItem)
    }

    /**
     * Returns the type of the View for the item at the given position.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The type comes from comparing the action string with the FOOTER enum name, and the
        // ordinal is used as the view type.
        return when (item.action) {
            MoreItem.Action.FOOTER.name -> MoreItemType.FOOTER.ordinal
            else -> MoreItemType.NORMAL.ordinal
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = when (viewType) {
            MoreItemType.NORMAL.ordinal -> inflater.inflate(R.layout.more_item, parent, false)
            else -> inflater.inflate(R.layout.more_item_footer, parent, false)
        }
        return MoreItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding is logged, and the row stays partly bound instead of
        // crashing the list.
        try {
            val item = items[position]

            // Skip binding for footer items
            if (item.action.equals(MoreItem.Action.FOOTER.name)) {
                return
            }
            val url = item.iconUrl
            // Load icon using Glide if URL is valid, otherwise use fallback image
            if (!url.isBlank() && url.startsWith("http")) {
                Glide.with(holder.itemView.findViewById<ImageView>(R.id.imageViewFaq))
                    .load(url)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageViewFaq))
            } else {
// Fallback to local drawable resource
                holder.itemView.findViewById<ImageView>(R.id.imageViewFaq).setImageResource(
                    AppUtils.getInstance()
                    .getIconForSetting(item.iconUrl)
                )
            }


            // These local icon keys get a light grey tint. The tint is only added here and never
            // cleared, so a recycled view can keep it.
            if (url == "share" || url == "how_it_works" || url == "settings" || url == "version"){
                holder.itemView.findViewById<ImageView>(R.id.imageViewFaq).setColorFilter(ContextCompat.getColor(
                    context, R.color.color_DDDDDD))
            }

            if (url == "logout"){
                holder.itemView.findViewById<ImageView>(R.id.imageViewFaq).setColorFilter(ContextCompat.getColor(
                    context, R.color.color_DDDDDD))
            }
            // Set title text
            holder.itemView.findViewById<TextView>(R.id.supportTextView).text = item.title


            // Replace version note if needed
            if (item.action == "VERSION" && item.action == "VERSION") {
                // A VERSION row shows this fixed text in place of its title.
                holder.itemView.findViewById<TextView>(R.id.supportTextView).text =
                    "Version 3.1.158"
            }
            // Set click listener for the item
            holder.itemView.findViewById<RelativeLayout>(R.id.rl_main_view).setOnClickListener {
                // The item captured at bind time is used, so the click reports the data this row
                // was last bound with.
                handleItemClick(item)
            }

        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Handles the click logic based on item data.
     */
    private fun handleItemClick(item: MoreItem) {
        // A non-blank url makes the click a link; otherwise it is treated as an action.
        if (!item.url.isNullOrBlank()) {
            listener.onLinkSelected(item)
        } else {
            listener.onActionSelected(item)
        }
    }

    /**
     * Replaces the entire list of items and refreshes the RecyclerView.
     */
    fun replaceItems(navItems: List<MoreItem>) {
        // The list is kept by reference, not copied, so later changes by the caller show up in the
        // adapter without a notify.
        items = navItems
        notifyDataSetChanged()
    }
}
