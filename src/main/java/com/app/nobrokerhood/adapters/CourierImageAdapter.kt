/*
 * Shows courier photos in a RecyclerView. For collected couriers it also shows the guard who
 * handed the parcel over, the resident who received it and the collection date. onBindViewHolder
 * turns those detail views on or off for each row. It then loads the photo with Glide and attaches
 * a listener that opens a zoomed view of the same image URL. Both branches set every detail view's
 * visibility, because RecyclerView reuses rows that still hold the previous item's state.
 */
package com.app.nobrokerhood.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.Item
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * list is read by position only; the adapter has no method to replace or change it.
 */
class CourierImageAdapter(private var list: ArrayList<Item>) :
    RecyclerView.Adapter<CourierImageAdapter.CourierViewHolder>() {


    class CourierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CourierViewHolder, position: Int) {
        val item: Item = list[position]
        if (item != null) {
            try {
                // Collected items show who handed over and who received the courier
                if (item.status.equals(CourierAdapter.getCollectedStatus(), false)) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_collected_mark).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_guard_name).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_resident_name).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_collected_date).visibility =
                        View.VISIBLE
                    // tv_collected stays hidden in both branches. Only the check mark, guard,
                    // resident and date views switch.
                    holder.itemView.findViewById<TextView>(R.id.tv_collected).visibility =
                        View.GONE

                    val tv_guard_name = holder.itemView.findViewById<TextView>(R.id.tv_guard_name)
                    val tv_resident_name =
                        holder.itemView.findViewById<TextView>(R.id.tv_resident_name)
                    val tv_collected_date =
                        holder.itemView.findViewById<TextView>(R.id.tv_collected_date)


                    // The guard name gets " (Security)" added, so a receivedFrom of Guard1 is
                    // shown as "Guard1 (Security)".
                    tv_guard_name.text = item.receivedFrom + " (Security)"

                    tv_resident_name.text = item.receivedBy
                    tv_collected_date.text =
                        AppUtils.getInstance().formatShortDate(item.receivedOn)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_collected).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.iv_collected_mark).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tv_guard_name).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tv_resident_name).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tv_collected_date).visibility =
                        View.GONE
                }
                // ic_placeholder_id shows while the photo loads and stays if the load fails, for
                // example on a missing or unreachable imageUrl.
                holder.itemView.findViewById<ImageView>(R.id.iv_courier_big).let {
                    with(it) {
                        Glide.with(context).applyDefaultRequestOptions(
                            RequestOptions().placeholder(R.drawable.ic_placeholder_id)
                                .error(R.drawable.ic_placeholder_id)
                        ).load(item.imageUrl).into(this)
                    }
                }


                // Each bind creates a new listener that captures this row's item, so the zoom
                // opens the image of the item bound most recently.
                holder.itemView.findViewById<ImageView>(R.id.iv_courier_big)
                    .setOnClickListener(
                        CourierImageClickListener(
                            holder,
                            item
                        )
                    )
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourierViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_courier_images, parent, false)
        return CourierViewHolder(itemView)
    }

    /**
     * Takes its context from the row's big image view, so the zoom starts without the adapter
     * having to hold a Context.
     */
    private class CourierImageClickListener(
        private val holder: CourierViewHolder,
        private val item: Item
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            AppUtils.getInstance().showZoomImage(
                holder.itemView.findViewById<ImageView>(
                    R.id.iv_courier_big
                ).context, item.imageUrl
            )
        }
    }
}
