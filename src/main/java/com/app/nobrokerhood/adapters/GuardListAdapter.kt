/*
 * Shows guards in a RecyclerView, one row each with a name and a circular profile photo, and hides
 * each row's call icon. The adapter owns its list, and replaceItems swaps in all entries at once
 * and redraws every row.
 */
package com.app.nobrokerhood.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity
import com.app.nobrokerhood.common.orDefault
import com.app.nobrokerhood.models.GuardOutside
import com.app.nobrokerhood.utilities.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class GuardListAdapter(private val activity: ScreenshotFeedbackActivity) :
    RecyclerView.Adapter<GuardViewHolder>() {

    /**
     * Only replaceItems changes this list, after the adapter is created.
     */
    private val guardItems = ArrayList<GuardOutside>()

    override fun getItemCount(): Int = guardItems.size

    override fun onBindViewHolder(holder: GuardViewHolder, position: Int) {
        val guard = guardItems[position]
        // A blank name, like a missing one, is shown as "--".
        holder.userNameTextView.text = guard.name.orDefault("--").ifBlank {
            "--"
        }

        val profilePic = guard.photo
        // With a photo, the URL is loaded and bound to the click action with true. Without one,
        // the placeholder still goes through Glide, so a request left over from a recycled row is
        // replaced, and the click action gets null and false.
        if (!profilePic.isNullOrEmpty()) {
            Glide.with(holder.itemView.context)
                .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                .load(profilePic)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.profileImageView)
            AppUtils.getInstance().bindDefaultClickAction(profilePic, activity, holder.profileImageView, true)
        } else {
            Glide.with(holder.itemView.context)
                .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                .load(R.drawable.ic_services_profile_placeholder)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.profileImageView)
            AppUtils.getInstance().bindDefaultClickAction(null, activity, holder.profileImageView, false)
        }

        holder.callImageView.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_guard_list, parent, false)
        return GuardViewHolder(view)
    }

    fun replaceItems(newItems: List<GuardOutside>) {
        guardItems.clear()
        guardItems.addAll(newItems)
        // The whole list is redrawn because the old and new items are not compared.
        notifyDataSetChanged()
    }
}
