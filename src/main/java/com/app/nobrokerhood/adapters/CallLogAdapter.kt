/*
 * Binds call-log records to rows of a RecyclerView, showing each call's person name, duration,
 * date, a tinted role label, the profile photo and a call-type icon. The records live in
 * callLogsItem, which setCallLogs replaces and addCallLogs extends; onBindViewHolder reads the
 * entry at the bound position and fills the row's views. Every step of binding runs inside one try
 * block, so a record that throws is logged and its row stays partly filled instead of crashing the
 * list.
 */
package com.app.nobrokerhood.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.CallLogData
import com.app.nobrokerhood.utilities.DoorUtilities
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Locale

class CallLogAdapter constructor(
    private val context: Context,
    private var callLogsItem: ArrayList<CallLogData>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = callLogsItem.size
    fun getContext() = context
    /**
     * Appends to the list the adapter reads from and does not notify the adapter, so the caller
     * must trigger the refresh.
     */
    fun addCallLogs(list: List<CallLogData>) {
        this.callLogsItem.addAll(list)
    }

    fun setCallLogs(list: List<CallLogData>) {
        // Swaps the backing reference rather than copying it; the cast needs the passed list to be
        // an ArrayList at runtime, or a ClassCastException is thrown.
        this.callLogsItem = list as ArrayList<CallLogData>
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = callLogsItem[position]
        try {
            if (data == null) return

            val durationMill = data.callDetails.callDuration.toInt()
            val time = AppUtils.formatDuration(durationMill)
            holder.itemView.findViewById<TextView>(R.id.tv_call_name).text =
                "" + data.person.name

            // Rows are recycled, so both branches set visibility explicitly: a zero duration hides
            // the view, and any other value shows it again with the formatted time.
            if (data.callDetails.callDuration.toInt() == 0) holder.itemView.findViewById<TextView>(
                R.id.tv_call_duration
            ).visibility = View.GONE
            else {
                holder.itemView.findViewById<TextView>(R.id.tv_call_duration).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_call_duration).text = time
            }
            DoorUtilities.getInstance().formatDateTime(data.callDetails.dateTime).also { holder.itemView.findViewById<TextView>(R.id.tv_call_date).text = it }
            // An area makes the role GUARD with the area name; otherwise an apartment makes it
            // RESIDENT with the flat name; with neither, the role is RESIDENT and the apartment
            // text is not set here.
            var roleType = ""
            if (data.area != null) {
                holder.itemView.findViewById<TextView>(R.id.tv_call_apartment_name).text =
                    "" + data.area.name
                roleType = "GUARD"
            } else if (data.apartment != null) {
                holder.itemView.findViewById<TextView>(R.id.tv_call_apartment_name).text =
                    "" + data.apartment.flatName
                roleType = "RESIDENT"
            } else {
                roleType = "RESIDENT"
            }
            //tv_call_type
            val image = holder.itemView.findViewById<TextView>(R.id.tv_call_type)
            image.text = roleType.uppercase(Locale.getDefault())
            // The label's own background is wrapped and tinted with the colour
            // AppUtils.getRoleColor returns for the role.
            var drawable = DrawableCompat.wrap(image.background)
            val color = AppUtils.getRoleColor(roleType, context)
            DrawableCompat.setTint(drawable, color)

            val userIcon = holder.itemView.findViewById<ImageView>(R.id.iv_user_icon)
            // Clears any pending Glide load and resets the image and click listener, so a recycled
            // row cannot show the previous record's photo or zoom it.
            Glide.with(holder.itemView.context).clear(userIcon)
            userIcon.setImageResource(R.drawable.ic_services_profile_placeholder)
            userIcon.setOnClickListener(null)
            if (data.person.photo != null) {
                val profilePic = data.person.photo
                if (!profilePic.isNullOrBlank()) {
                    // Only URLs starting with "http" are loaded and made zoomable; other values
                    // keep the placeholder with no click listener.
                    if (profilePic.startsWith("http")) {
                        Glide.with(holder.itemView.context).setDefaultRequestOptions(
                            RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder)
                                .error(R.drawable.ic_services_profile_placeholder)
                        )
                            .load(profilePic).apply(RequestOptions.circleCropTransform())
                            .into(holder.itemView.findViewById<ImageView>(R.id.iv_user_icon))
                        holder.itemView.findViewById<ImageView>(R.id.iv_user_icon)
                            .setOnClickListener {
                                AppUtils.getInstance().showZoomImage(getContext(), profilePic)
                            }
                    }
                }
            }

            val imageView = holder.itemView.findViewById<ImageView>(R.id.iv_call_icon)
            // If no call type matches or it has no icon, the thrown exception goes to the catch
            // below, and the icon keeps whatever it showed before.
            val callTypeItem = CallType.CallTypeLookup.fromCallType(data.callDetails.callType)
            callTypeItem?.iconRes?.let { imageView.setImageResource(it) }
                ?: throw NullPointerException()

        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored, so every row is inflated from item_call_logs.
        return EmptyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_call_logs, parent, false)
        )
    }
}
