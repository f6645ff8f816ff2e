/*
 * Shows one flat list that mixes gate headers and guards. Each Area item becomes a header row
 * showing its name. Each Guard item becomes a row with the guard's name, a round photo and a call
 * button. Callers fill the list through replaceItems. getItemViewType picks the row kind from the
 * item's runtime class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it in. Tapping the call button hands the guard to onGuardClick, which the owning screen
 * sets.
 */
package com.app.nobrokerhood.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity
import com.app.nobrokerhood.common.orDefault
import com.app.nobrokerhood.models.Area
import com.app.nobrokerhood.models.Guard
import com.app.nobrokerhood.utilities.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class GuardListAdapter2(private val activity: ScreenshotFeedbackActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // State
    private val items = mutableListOf<Any>()

    /**
     * Both call flags are read once, when the adapter is built, so config changes after that only
     * take effect in a new adapter.
     */
    private val callEnabled = AppUtils.isGuardP2PCallingEnabled()
    private val residentCallEnabled = isResidentToGuardCallEnabled()

    /**
     * Receives the guard whose call button was tapped, or null if the item at that row is not a
     * Guard.
     */
    var onGuardClick: ((Guard?) -> Unit)? = null

    override fun getItemCount() = items.size

    /**
     * Any item that is not an Area maps to VIEW_GUARD and is bound as a guard row.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is Guard -> VIEW_GUARD
        is Area  -> VIEW_GATE
        else     -> VIEW_GUARD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_GATE -> GateHeaderViewHolder(inflater.inflate(R.layout.item_guard_gate_header, parent, false))
            else      -> GuardViewHolder(inflater.inflate(R.layout.item_guard_list, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GateHeaderViewHolder -> {
                val gate = items[position] as? Area ?: return
                holder.gateNameTextView.text = gate.name
            }
            is GuardViewHolder -> {
                // Bind guard data
                val guard = items[position] as? Guard
                guard?.let {
                    // ifBlank turns a blank name such as "  " into "--".
                    holder.userNameTextView.text = guard.person.name.orDefault("--").ifBlank { "--" }
                    val photoUrl = guard.person.photo
                    if (!photoUrl.isNullOrEmpty()) {
                        Glide.with(holder.itemView.context)
                            .setDefaultRequestOptions(AppUtils.getInstance().placeholderOptions)
                            .load(photoUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.profileImageView)
                        AppUtils.getInstance().bindDefaultClickAction(photoUrl, activity, holder.profileImageView, true)
                    } else {
                        // The placeholder is loaded explicitly so that a recycled row never keeps
                        // the photo of the guard it showed before.
                        Glide.with(holder.itemView.context)
                            .setDefaultRequestOptions(AppUtils.getInstance().placeholderOptions)
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.profileImageView)
                        AppUtils.getInstance().bindDefaultClickAction(null, activity, holder.profileImageView, false)
                    }
                }
                // Set call button visibility
                if (callEnabled && residentCallEnabled) {

                    // The button shows only when both flags are on and the guard is logged in. A
                    // null guard counts as not logged in, so its button is hidden.
                    holder.callImageView.visibility = if (guard?.loggedIn == true) {
                        View.VISIBLE
                    } else View.GONE

                }else{
                    holder.callImageView.visibility = View.GONE
                }
                // layoutPosition is read at tap time, so the click reports whatever item the row
                // holds after moves.
                holder.callImageView.setOnClickListener {
                    onGuardClick?.invoke(items[holder.layoutPosition] as? Guard)
                }
            }
        }
    }

    /**
     * Copies newItems into the adapter's own list, so later edits to the caller's list do not
     * reach it, then redraws every row.
     */
    fun replaceItems(newItems: List<Any>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * A missing VoIP configuration counts as calling disabled.
     */
    private fun isResidentToGuardCallEnabled(): Boolean {
        val voipConfiguration = AppUtils.getVoipConfiguration()
        return voipConfiguration?.isEnableResidentToGuardCall ?: false
    }

    companion object {
        private const val VIEW_GUARD = 1
        private const val VIEW_GATE  = 0
    }
}
