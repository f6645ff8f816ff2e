/*
 * Shows profile menu rows, each with an icon, an optional count badge and a title. A click goes to
 * one of two listener callbacks, chosen by whether the item has a URL. updateItems replaces the
 * whole item list and redraws every row. Any exception while binding a row is logged and not
 * rethrown.
 */
package com.app.nobrokerhood.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.ProfileOptionItem
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide

class ProfileOptionsAdapter(
    private val context: Context,
    private var profileOptions: List<ProfileOptionItem>,
    private val onActionListener: ProfileActionListener
) : RecyclerView.Adapter<ProfileOptionsAdapter.ProfileViewHolder>() {

    // interface base jismein click events ke actions execute honge
    interface ProfileActionListener {
        /**
         * Called for items whose url is not null or blank.
         */
        fun onUrlItemSelected(item: ProfileOptionItem)
        /**
         * Called for items whose url is null, empty or only whitespace.
         */
        fun onActionItemSelected(item: ProfileOptionItem)
    }

    inner class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Items with a URL are routed to the URL callback, the rest to the action callback
    private fun routeItemClick(item: ProfileOptionItem) {
        /**
         * For example, a url of "   " counts as blank, so that item goes to onActionItemSelected.
         */
        if (!item.url.isNullOrBlank()) {
            onActionListener.onUrlItemSelected(item)
        } else {
            onActionListener.onActionItemSelected(item)
        }
    }

    override fun getItemCount(): Int = profileOptions.size

    /**
     * The whole bind is wrapped so a bad item is logged and leaves that row partly bound instead
     * of ending the bind with an exception.
     */
    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        try {
            val item = profileOptions[position]

            // Remote icons are loaded with Glide, others use a bundled drawable
            if (!item.iconUrl.isBlank() && item.iconUrl.startsWith("http")) {
                // Glide.with(view) ties the image request to the lifecycle of the view's context.
                Glide.with(holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon_profile))
                    .load(item.iconUrl)
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon_profile))
            } else {
                // When iconUrl is not an http address, it is passed to getProfileOptionIcon, and
                // the resource id that comes back is shown.
                holder.itemView.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.iv_icon_profile)
                    .setImageResource(AppUtils.getInstance().getProfileOptionIcon(item.iconUrl))
            }

            // Show the count badge only for a non-zero count
            if (!TextUtils.isEmpty(item.count) && !item.count.equals("0", ignoreCase = true)) {
                // For example, "3" shows the badge; "0", an empty string or null hides it with
                // GONE so it takes no space.
                holder.itemView.findViewById<TextView>(R.id.tv_count_profile).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_count_profile).text = item.count
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_count_profile).visibility = View.GONE
            }

            holder.itemView.findViewById<TextView>(R.id.tv_title_profile).text = item.title

            // The listener is set again on every bind, so it always holds the item now at this
            // position.
            holder.itemView.setOnClickListener {
                routeItemClick(item)
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        return ProfileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_profile_screen, parent, false))
    }

    /**
     * Keeps the given list reference without copying it; notifyDataSetChanged then rebinds every
     * visible row.
     */
    fun updateItems(navItems: List<ProfileOptionItem>) {
        profileOptions = navItems
        notifyDataSetChanged()
    }
}
