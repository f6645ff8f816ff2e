/*
 * Lists bill-payment services with a title, an optional tag badge and a category icon. Rows use
 * StatusIconViewHolder. A click reports the service through onItemClick only when that service has
 * a URL. The services list and the click callback are set from outside.
 */
package com.app.nobrokerhood.adapters3

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.BbpsService

class BbpsServiceAdapter : RecyclerView.Adapter<StatusIconViewHolder>() {
    /**
     * The setter does not notify the adapter, so the caller refreshes after assigning a new list.
     */
    var services: List<BbpsService> = ArrayList()
    /**
     * Left null, clicks do nothing.
     */
    var onItemClick: ((BbpsService) -> Unit)? = null

    override fun getItemCount(): Int = services.size

    /**
     * Matches exact, case-sensitive category strings, and any other string returns null.
     */
    fun getCategoryIcon(context: Context, enumCategory: String): Drawable?
    {
        when (enumCategory) {
            "INSURANCE" -> return ContextCompat.getDrawable(context, R.drawable.ic_insurance_bill)
            "ELECTRICITY" -> return ContextCompat.getDrawable(context, R.drawable.ic_electricity)
            "PIPED_GAS" -> return ContextCompat.getDrawable(context, R.drawable.ic_piped_gas_bill)
            "WATER" -> return ContextCompat.getDrawable(context, R.drawable.ic_water_bill)
            "CABLE_TV" -> return ContextCompat.getDrawable(context, R.drawable.ic_cable_bill)
            "LANDLINE_BILL" -> return ContextCompat.getDrawable(context, R.drawable.ic_landline_bill)
            "BROADBAND" -> return ContextCompat.getDrawable(context, R.drawable.ic_broadband)
            "DTH_BILL" -> return ContextCompat.getDrawable(context, R.drawable.ic_dth)
            "FASTAG" -> return ContextCompat.getDrawable(context, R.drawable.ic_fasttag_bill)
        }

        return null
    }

    override fun onBindViewHolder(holder: StatusIconViewHolder, position: Int) {
        val bbpsService = services[position]
        holder.titleView.text = bbpsService.name

        // Both branches set visibility so that a recycled row does not keep another service's tag.
        if (bbpsService.tag.isNotEmpty()) {
            holder.statusView.visibility = View.VISIBLE;
            holder.statusView.text = bbpsService.tag
        }
        else {
            holder.statusView.visibility = View.GONE
        }

        val drawable: Drawable? = getCategoryIcon(holder.itemView.context, bbpsService.enumCategory)
        // With no icon for the category, the image view is left as it was.
        if (drawable != null)
            holder.iconView.setImageDrawable(drawable)

        holder.itemView.setOnClickListener {
            // The service is re-read at layoutPosition when clicked, not captured at bind time, so
            // the click reflects the row's current position. A null or empty url ignores the
            // click.
            if (!services[holder.layoutPosition].url.isNullOrEmpty()) {
                onItemClick?.invoke(services[holder.layoutPosition])
            }
        }

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusIconViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bbps_service, parent, false)
        return StatusIconViewHolder(inflatedView)
    }
}
