/*
 * Binds courier-collection records to rows of a RecyclerView, one inflated item layout per record.
 * The adapter holds the list and a nullable click callback, and hands both to each view holder in
 * onBindViewHolder. The holder's bind fills the header texts, picks a receiver or approver line
 * and shows one of three status sections. It then lays out up to four item thumbnails through
 * showItemImages and loadImage. Any exception during bind is logged, and that row's click listener
 * is cleared.
 */
package com.app.nobrokerhood.adapters

import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.CourierData
import com.app.nobrokerhood.models.Item
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.ItemActionCallback
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The list is held by reference, so addCouriers appends to whatever list the caller passed in,
 * either here or through setCouriers.
 */
class CourierAdapter(
    private var couriers: ArrayList<CourierData>,
    private val listener: ItemActionCallback<Any>?
) : RecyclerView.Adapter<CourierAdapter.CourierViewHolder>() {

    /**
     * Status strings compared against the courier-level status and each item's status in bind.
     */
    companion object CourierStatus {
        private val collectedStatus = "COLLECTED_BY_RESIDENT"
        private val notCollectedStatus = "NOT_COLLECT_BY_RESIDENT"
        private val partiallyCollectedStatus = "PARTIALLY_COLLECTED_BY_RESIDENT"
        private val bold = StyleSpan(Typeface.BOLD)
        fun getCollectedStatus(): String {
            return collectedStatus
        }
        fun getNotCollectedStatus(): String {
            return notCollectedStatus
        }

        fun getPartiallyCollectedStatus(): String {
            return partiallyCollectedStatus
        }
    }

    /**
     * Row count follows the current list; setCouriers and addCouriers call notifyDataSetChanged,
     * which makes RecyclerView re-read this count.
     */
    override fun getItemCount(): Int {
        return couriers.size
    }

    /**
     * Swaps in a new list reference, not a copy, and redraws every row.
     */
    fun setCouriers(couriers: ArrayList<CourierData>) {
        this.couriers = couriers
        notifyDataSetChanged()
    }

    /**
     * Appends in place to the held list and redraws all rows, not only the new ones.
     */
    fun addCouriers(couriers: ArrayList<CourierData>) {
        this.couriers.addAll(couriers)
        notifyDataSetChanged()

    }

    /**
     * Each bind passes the shared listener, so every row reports clicks to the same callback.
     */
    override fun onBindViewHolder(holder: CourierViewHolder, position: Int) {
        holder.bind(couriers[position], listener)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourierViewHolder =
        CourierViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collect_courier, parent, false)
        )


    /**
     * Looks up each view by id on every bind and caches none.
     */
    class CourierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Shows up to four item thumbnails; beyond four, the last slot carries a "+N" counter.
        private fun showItemImages(items: List<Item>, itemView: View) {
            // Each branch sets the visibility of every slot it uses, because holders are recycled
            // and still carry the previous row's state.
            when {
                items.isEmpty() -> {
                    itemView.findViewById<View>(R.id.ll_item_one_two).visibility = View.GONE
                    itemView.findViewById<View>(R.id.ll_item_three_four).visibility = View.GONE
                }
                items.size == 1 -> {
                    itemView.findViewById<View>(R.id.ll_item_one_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.ll_item_three_four).visibility = View.GONE
                    itemView.findViewById<View>(R.id.iv_item_one).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_two).visibility = View.GONE
                    itemView.findViewById<View>(R.id.iv_item_three).visibility = View.GONE
                    itemView.findViewById<View>(R.id.fl_item_four).visibility = View.GONE
                    loadImage(items[0].imageUrl.toString(), itemView.findViewById(R.id.iv_item_one))
                }
                items.size == 2 -> {
                    itemView.findViewById<View>(R.id.ll_item_one_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.ll_item_three_four).visibility = View.GONE
                    itemView.findViewById<View>(R.id.iv_item_one).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_three).visibility = View.GONE
                    itemView.findViewById<View>(R.id.fl_item_four).visibility = View.GONE
                    loadImage(items[0].imageUrl.toString(), itemView.findViewById(R.id.iv_item_one))
                    loadImage(items[1].imageUrl.toString(), itemView.findViewById(R.id.iv_item_two)
                    )
                }
                items.size == 3 -> {
                    itemView.findViewById<View>(R.id.ll_item_one_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.ll_item_three_four).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_one).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_three).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.fl_item_four).visibility = View.GONE
                    loadImage(items[0].imageUrl.toString(), itemView.findViewById(R.id.iv_item_one))
                    loadImage(items[1].imageUrl.toString(), itemView.findViewById(R.id.iv_item_two))
                    loadImage(items[2].imageUrl.toString(), itemView.findViewById(R.id.iv_item_three))
                }
                items.size == 4 -> {
                    itemView.findViewById<View>(R.id.ll_item_one_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.ll_item_three_four).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_one).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_three).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.fl_item_four).visibility = View.VISIBLE
                    // Hidden here so a holder that last showed five or more items drops its old
                    // "+N" counter.
                    itemView.findViewById<View>(R.id.tv_number).visibility = View.GONE
                    loadImage(items[0].imageUrl.toString(), itemView.findViewById(R.id.iv_item_one))
                    loadImage(items[1].imageUrl.toString(), itemView.findViewById(R.id.iv_item_two))
                    loadImage(items[2].imageUrl.toString(), itemView.findViewById(R.id.iv_item_three))
                    loadImage(items[3].imageUrl.toString(), itemView.findViewById(R.id.iv_item_four))
                }
                else -> {
                    itemView.findViewById<View>(R.id.ll_item_one_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.ll_item_three_four).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_one).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_two).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.iv_item_three).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.fl_item_four).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                    // Counts the items not shown as thumbnails; for 7 items, four thumbnails load
                    // and the counter reads "+3".
                    itemView.findViewById<TextView>(R.id.tv_number).text = "+" + (items.size - 4)
                    loadImage(items[0].imageUrl.toString(), itemView.findViewById(R.id.iv_item_one))
                    loadImage(items[1].imageUrl.toString(), itemView.findViewById(R.id.iv_item_two))
                    loadImage(items[2].imageUrl.toString(), itemView.findViewById(R.id.iv_item_three))
                    loadImage(items[3].imageUrl.toString(), itemView.findViewById(R.id.iv_item_four))
                }
            }
        }

        // c supplies every text and the status, and b receives clicks; on success the listener is
        // re-set on each bind.
        fun bind(c: CourierData, b: ItemActionCallback<Any>?) {
            try {
                // The date is formatted by the shared AppUtils instance before any view is
                // touched.
                val collectedOn = AppUtils.getInstance().formatShortDate(c.collectedOn)
                val items = c.items
                val status = c.status.orEmpty()
                val res = AppUtils.getInstance()
                res.loadCourierLogoCropped(itemView.findViewById(R.id.iv_user_icon),c.companyName, true)
                // Empty or null service type gives an empty suffix; "Express" gives "(Express)".
                val serviceType = if (!TextUtils.isEmpty(c.serviceType)) "(${c.serviceType})" else ""
                itemView.findViewById<TextView>(R.id.tv_username).text = c.companyName
                itemView.findViewById<TextView>(R.id.tv_colleted_by_name).text = "Collected By : ${c.collectedBy} $serviceType"
                itemView.findViewById<TextView>(R.id.tv_colleted_date).text = collectedOn
                itemView.findViewById<TextView>(R.id.tv_collect_at).text = "Gate : ${c.collectedAt}"
                // The non-null assertion throws when items is null, and control jumps to the catch
                // block before any status or thumbnail work runs.
                itemView.findViewById<TextView>(R.id.tv_number_of_items).text = "" + c.items!!.size
                // Singular only for exactly one parcel; zero reads "Parcels".
                itemView.findViewById<TextView>(R.id.tv_items).text = if (c.items!!.size == 1) "Parcel" else "Parcels"
                itemView.findViewById<View>(R.id.view_divider1).visibility = View.GONE
                // The service-type suffix is added to the approver line only when security
                // approved.
                val approvedBy = if (c.approvedBySecurity) serviceType else ""
                // Collected items, one per distinct receiver
                val receivedBy = items?.filter {
                    it.status == CourierStatus.getCollectedStatus()
                }?.distinctBy {
                    it.receivedBy
                }
                // One distinct receiver shows that name; with three receivers A, B, C the text is
                // "A & 2 others", and with two it is "A & 1 other".
                val receivedByName = when {
                    receivedBy!!.isEmpty() -> ""
                    receivedBy.size == 1 -> receivedBy.firstOrNull()!!.receivedBy
                    else -> "${receivedBy[0].receivedBy} & ${receivedBy.size - 1} ${if (receivedBy.size - 1 == 1) "other" else "others"}"
                }
                val tvPreApprovedBy =
                    itemView.findViewById<TextView>(R.id.tv_pre_approved_by)
                // A receiver name takes precedence; the approval line is shown only when no item
                // has the collected status.
                if (receivedByName!!.isNotBlank()) {
                    tvPreApprovedBy.text = "Received By : $receivedByName"
                } else {
                    // preApproved chooses the label, and both variants append the approvedBy
                    // suffix computed above.
                    tvPreApprovedBy.text = if (c.preApproved) "Pre-Approved By : ${c.approvedBy} $approvedBy"
                    else "Approved By : ${c.approvedBy} $approvedBy"
                }
                itemView.findViewById<ImageView>(R.id.ic_pre_approved_by).setImageResource(R.drawable.ic_check_white)
                itemView.findViewById<ImageView>(R.id.iv_dummy).visibility = View.GONE
                itemView.findViewById<View>(R.id.iv_courier_icon).visibility = View.VISIBLE
                // Fills the view_parcels format string with the count and a singular or plural
                // word; for 3 items the arguments are 3 and "Parcels".
                itemView.findViewById<TextView>(R.id.tv_view_parcel).text = String.format(
                    itemView.context.getString(R.string.view_parcels),
                    c.items!!.size,
                    if (c.items!!.size == 1) "Parcel" else "Parcels"
                )
                // An empty or unmatched status leaves all three include layouts hidden, so a
                // recycled holder shows none of the previous courier's sections.
                itemView.findViewById<View>(R.id.ll_partially_collected_include).visibility = View.GONE
                itemView.findViewById<View>(R.id.ll_not_collected_include).visibility = View.GONE
                itemView.findViewById<View>(R.id.ll_collected_include).visibility = View.GONE
                // Checks run in order: exact match for collected, then substring matches, so a
                // status containing the not-collected text never reaches the partially-collected
                // branch.
                if (!TextUtils.isEmpty(status)) {
                    // equals with ignoreCase false is case-sensitive, so a lowercase status falls
                    // through to the substring checks.
                    if (status.equals(CourierStatus.getCollectedStatus(), false)) {
                        itemView.findViewById<View>(R.id.ll_partially_collected_include).visibility = View.GONE
                        itemView.findViewById<View>(R.id.ll_not_collected_include).visibility = View.GONE
                        itemView.findViewById<View>(R.id.ll_collected_include).visibility = View.VISIBLE
                    } else if (status.contains(CourierStatus.getNotCollectedStatus(),false)
                    ) {
                        itemView.findViewById<View>(R.id.ll_partially_collected_include).visibility = View.GONE
                        itemView.findViewById<View>(R.id.ll_not_collected_include).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.ll_collected_include).visibility = View.GONE
                        // itemView.findViewById returns the first view with this id in the row
                        // hierarchy.
                        itemView.findViewById<TextView>(R.id.tv_otp).text = "OTP - ${c.otp}"
                        itemView.findViewById<TextView>(R.id.tv_share_otp).text =
                            itemView.context.getString(R.string.share_otp)
                    } else if (status.contains(CourierStatus.getPartiallyCollectedStatus(),false)
                    ) {
                        // The OTP view is looked up inside the partially-collected include so that
                        // this section's own tv_otp gets the text.
                        val llPartiallyCollected =
                            itemView.findViewById<View>(R.id.ll_partially_collected_include)
                        llPartiallyCollected.findViewById<TextView>(R.id.tv_otp).text = "OTP - ${c.otp}"
                        itemView.findViewById<TextView>(R.id.tv_share_otp).text =
                            itemView.context.getString(R.string.share_otp)
                        itemView.findViewById<View>(R.id.ll_collected_include).visibility = View.GONE
                        itemView.findViewById<View>(R.id.ll_not_collected_include).visibility = View.GONE
                        itemView.findViewById<View>(R.id.ll_partially_collected_include).visibility = View.VISIBLE
                    }
                }
                // Gives the courier icon a white fill with a light grey border; this runs on every
                // bind whatever the status.
                val circleView = itemView.findViewById<View>(R.id.iv_courier_icon)
                circleView.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(
                    circleView.context, R.color.white, R.color.color_E6E6E6))
                // The cast throws when items is null, and the catch below then clears the click
                // listener. An empty list hides every thumbnail.
                showItemImages(items as List<Item>, itemView)
                // adapterPosition is read when the click happens, so it reflects the row's
                // position at that moment.
                itemView.setOnClickListener {
                    b?.onItemAction(c,itemView,adapterPosition)
                }
            } catch (e: Exception) {
                // Reached on any exception in bind; whatever views were set before the failure
                // keep their values.
                Logger.logException(e)
                // Removing the listener keeps a recycled holder from reporting clicks with an
                // earlier row's courier.
                itemView.setOnClickListener(null)
            }
        }

        // The placeholder shows until Glide finishes loading, and a failed load leaves the
        // placeholder in place; the request is tied to the ImageView's context.
        fun loadImage(imageUrl: String, imageView: ImageView) {
            val options = RequestOptions().placeholder(R.drawable.ic_placeholder_id)
            Glide.with(imageView.context).setDefaultRequestOptions(options).load(imageUrl).into(imageView)
        }
    }

}
