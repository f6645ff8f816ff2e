/*
 * Binds vehicle entry and exit log rows into a RecyclerView. Each row shows a date and time split
 * out by AppUtils, an IN or OUT badge and icon, and a gate name. A month header is shown above the
 * row when the row's month differs from the row before it. Row views are found through the private
 * View extension properties at the end of the file.
 */
package com.app.nobrokerhood.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.VehicleLogsActivity
import com.app.nobrokerhood.models.RfidListModel
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide
import android.widget.ImageView
import android.widget.TextView
import java.util.Calendar

/**
 * Reads vehicleLogsList in place, so the caller must notify the adapter after changing that list.
 */
class VehicleLogAdapter(
    private val vehicleLogsActivity: VehicleLogsActivity,
    private val vehicleLogsList: ArrayList<RfidListModel>
) : RecyclerView.Adapter<VehicleLogAdapter.VehicleLogViewHolder>() {

    override fun getItemCount(): Int {
        return vehicleLogsList.size
    }

    /**
     * Sets every view on each pass, including the separator's visibility in all branches, because
     * recycled holders keep the last row's state.
     */
    override fun onBindViewHolder(holder: VehicleLogViewHolder, position: Int) {
        val vehicleLog = vehicleLogsList[position]
        val timestamp: Long = vehicleLog.timestamp
        // Index 0 is the date text, index 1 the time text, and index 2 the separator label used
        // below.
        val currentDateTime = AppUtils.getInstance().formatDateParts(vehicleLog.timestamp)
        val time = currentDateTime[1]
        val currentDate = currentDateTime[0]
        holder.itemView.textViewTime.text = time
        holder.itemView.textViewDate.text = currentDate
        // Only the exact action "Entry" shows IN, and any other value falls through to OUT.
        if (vehicleLog.action.equals("Entry")) {
            Glide.with(vehicleLogsActivity).load(R.drawable.ic_vehicle_checkin).into(holder.itemView.iv_out)
            holder.itemView.textViewStatus.text = "IN"
        } else {
            Glide.with(vehicleLogsActivity).load(R.drawable.ic_vehicle_checkout).into(holder.itemView.iv_out)
            holder.itemView.textViewStatus.text = "OUT"
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one clears the gate text.
        if (TextUtils.isEmpty(vehicleLog.gateName)) {
            holder.itemView.gateNumberTextView.text = ""
        } else {
            holder.itemView.gateNumberTextView.text = vehicleLog.gateName
        }
        // Zero stands for "no previous row", so the first row always gets a separator.
        var prevItemTimestamp: Long = 0
        if (position >= 1) {
            prevItemTimestamp = vehicleLogsList[position - 1].timestamp
        }
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.timeInMillis = timestamp
        // cal2 keeps the current time when there is no previous row, but it is only read when
        // prevItemTimestamp is non-zero.
        if (prevItemTimestamp != 0L) cal2.timeInMillis = prevItemTimestamp
        // The separator is shown only where the month changes from the previous entry
        holder.itemView.dateSepratorTextView.let {
            if (prevItemTimestamp != 0L) {
                Logger.verbose(
                    "datetime_scroll_issue",
                    "cal1: yr:" + cal1[Calendar.YEAR] + ", c2yr:" + cal2[Calendar.YEAR] + ", d1:" +
                            cal1[Calendar.DAY_OF_YEAR] + ", d2:" + cal2[Calendar.DAY_OF_YEAR]
                )
                // Year and month must both match. For example, previous 31 Jan and current 1 Feb
                // differ in month, so the header shows, while two March entries of the same year
                // hide it.
                if (
                    cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
                ) it.visibility = View.GONE else {
                    it.text = currentDateTime[2]
                    it.visibility = View.VISIBLE
                }
            } else {
                it.text = currentDateTime[2]
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Passing attachToRoot false lets RecyclerView attach the row itself while the parent's layout
     * params still apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleLogViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vehicle_logs, parent, false)
        return VehicleLogViewHolder(view)
    }

    /**
     * Holds no view references, so each bind looks its views up through the extensions below.
     */
    class VehicleLogViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    }
}

// View lookups for item_vehicle_logs (in place of the Kotlin Android Extensions' synthetic properties)
private val View.textViewTime get() = findViewById<TextView>(R.id.textViewTime)
/**
 * Each property access runs findViewById again, and nothing is cached on the holder.
 */
private val View.textViewDate get() = findViewById<TextView>(R.id.textViewDate)
private val View.textViewStatus get() = findViewById<TextView>(R.id.textViewStatus)
private val View.gateNumberTextView get() = findViewById<TextView>(R.id.gateNumberTextView)
private val View.dateSepratorTextView get() = findViewById<TextView>(R.id.dateSepratorTextView)
private val View.iv_out get() = findViewById<ImageView>(R.id.iv_out)
