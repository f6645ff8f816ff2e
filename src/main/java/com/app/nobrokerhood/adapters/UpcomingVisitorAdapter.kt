/*
 * Binds upcoming visitor invitations, one GetFrequentResponse per row, into RecyclerView rows and
 * wires up each row's actions. onBindViewHolder looks up views by id and sets labels, avatars,
 * badges, dates and button visibility from the response and its Visitor. Most sections set both
 * the shown and the hidden state of their views, because rows are recycled. Row buttons and the
 * overflow menu launch reschedule screens for result with code 300, open share and cancel flows,
 * or call ApiService to pause or resume a frequent visit. Pause, resume and frequent-cancel
 * results return through onResult, successful one-time cancels through cancelVisitInvite, and both
 * ask UpcomingVisitorFragment to reload. Handlers cast the context to DoorBaseActivity and
 * VisitorsActivity, so it must satisfy both casts.
 */
package com.app.nobrokerhood.adapters

import android.content.ComponentName
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.app.nobrokerhood.fragments.InviteGuestFragment
import com.app.nobrokerhood.models.Contact
import kotlin.jvm.internal.Ref
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.NotifyGateOptionActivity
import com.app.nobrokerhood.activities.SharePasscodeActivity
import com.app.doorcore.activities.DoorBaseActivity
import com.app.nobrokerhood.activities.VisitorsActivity
import com.app.nobrokerhood.fragments.UpcomingVisitorFragment
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.callbacks.TextInputListener
import com.app.nobrokerhood.models.GetFrequentResponse
import com.app.nobrokerhood.models.NotifyGateRemoteConfig
import com.app.nobrokerhood.models.Response
import com.app.nobrokerhood.models.Visitor
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.ItemActionCallback
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.views.ApiService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class UpcomingVisitorAdapter(
    private val list: MutableList<Any>,
    callback: ItemActionCallback<Any>?,
    val context: Context,
    val upcomingVisitorFragment: UpcomingVisitorFragment
) : RecyclerView.Adapter<UpcomingVisitorAdapter.UpcomingVisitorViewHolder>(),
    ApiService.ResultCallback {
    /**
     * Holds the overflow menu most recently built by OverflowClickListener. Each overflow tap
     * replaces it with a new PopupMenu, and only code in this class can assign it.
     */
    var popupMenu: PopupMenu? = null
        private set
    // Cancelled by VisitorsActivity when it pauses; no row of this adapter starts one.
    var timer: android.os.CountDownTimer? = null
        private set
    /**
     * There is a single view type, so the count is just the size of the shared list. Every entry
     * must be a GetFrequentResponse for onBindViewHolder to succeed.
     */
    override fun getItemCount() = list.size

    /**
     * Appends to the same list object passed into the constructor, so the caller's list grows too.
     * A null argument throws at the !! before anything is added, and notifyDataSetChanged then
     * rebinds every visible row.
     */
    fun addItems(items: List<Any>?) {
        this.list.addAll(items!!)
        notifyDataSetChanged()
    }

    /**
     * Empties the shared list and rebinds, leaving a count of zero, so no rows are drawn until
     * addItems is called again.
     */
    fun clearItems() {
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * Inflates a fresh row without attaching it to the parent, since RecyclerView attaches the
     * view itself; all per-item work happens later in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingVisitorViewHolder {
        return UpcomingVisitorViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.upcoming_visitor_list_item_layout, parent, false)
        )
    }


    /**
     * Keeps no view fields, so every bind finds each child view by id on holder.itemView.
     */
    class UpcomingVisitorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Fills one row from the item at the position and installs all of its click listeners. When
     * the response's visitor is null, only the frequent-visit section is set and no listener is
     * attached.
     */
    override fun onBindViewHolder(holder: UpcomingVisitorViewHolder, position: Int) {
        /**
         * addItems accepts List<Any>, so the item type is only checked by this cast, which throws
         * ClassCastException for anything other than a GetFrequentResponse.
         */
        val getFrequentResponse = (list[position] as GetFrequentResponse)
        with(holder.itemView) {
            val visitor: Visitor? = getFrequentResponse.visitor

            // Frequent visits show the days strip and a pause or resume control chosen by status.
            // True means entries are active, so the control offers pausing and the tag gets the
            // orange-named tint; false offers resuming, with the paused label in grey. One-time
            // visits hide all of these and show the transparent overlay instead.
            if (getFrequentResponse.frequentVisit) {
                findViewById<RelativeLayout>(R.id.layout_rl_days).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_days).text = getFrequentResponse.days
                findViewById<View>(R.id.view_transparent).visibility = View.GONE
                if (getFrequentResponse.frequentVisit && getFrequentResponse.status) {
                    findViewById<LinearLayout>(R.id.ll_pause_entry).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_div).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pause_entry).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_pause_entry).setImageResource(R.drawable.ic_pause_entry)
                    findViewById<TextView>(R.id.tv_pause_entry).text =
                        this@UpcomingVisitorAdapter.context.getString(R.string.pause_entry)
                    findViewById<TextView>(R.id.tv_frequent).text =
                        this@UpcomingVisitorAdapter.context.getString(R.string.frequent)
                    findViewById<TextView>(R.id.tv_frequent).setBackgroundTintList(
                        ColorStateList.valueOf(
                            this@UpcomingVisitorAdapter.context.let {
                                ContextCompat.getColor(
                                    it, R.color.color_F79A7F
                                )
                            }
                        )
                    )
                    findViewById<TextView>(R.id.tv_frequent).visibility = View.VISIBLE
                } else if (getFrequentResponse.frequentVisit && !getFrequentResponse.status) {
                    // Both frequent states show the pause row, the divider and the label, and
                    // differ only in icon, label text, tag text and tag tint, so the two branches
                    // must be kept in step.
                    findViewById<LinearLayout>(R.id.ll_pause_entry).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_div).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_pause_entry).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_pause_entry).setImageResource(R.drawable.ic_resume_entry)
                    findViewById<TextView>(R.id.tv_pause_entry).text =
                        this@UpcomingVisitorAdapter.context.getString(R.string.resume_entry)
                    findViewById<TextView>(R.id.tv_frequent).text =
                        this@UpcomingVisitorAdapter.context.getString(R.string.frequent_onPause)
                    findViewById<TextView>(R.id.tv_frequent).setBackgroundTintList(
                        ColorStateList.valueOf(
                            this@UpcomingVisitorAdapter.context.let {
                                ContextCompat.getColor(
                                    it, R.color.color_999999
                                )
                            }
                        )
                    )
                    findViewById<TextView>(R.id.tv_frequent).visibility = View.VISIBLE
                }
            } else {
                findViewById<View>(R.id.view_transparent).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_rl_days).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pause_entry).visibility = View.GONE
                findViewById<View>(R.id.view_div).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pause_entry).visibility = View.GONE
                findViewById<TextView>(R.id.tv_frequent).visibility = View.GONE
            }
            if (visitor != null) {
                // Builds the display label from company and name. Company C with name N gives "C,
                // N", an empty name gives just "C", an empty company leaves "N", and with both
                // empty the label is an empty string.
                var userName = if (!TextUtils.isEmpty(visitor.visitorName))
                    visitor.visitorName
                else
                    ""
                if (visitor.getCompany() != null && visitor.getCompany().length > 0 && !TextUtils.isEmpty(
                        userName
                    ))
                    userName = visitor.getCompany() + ", " + userName
                else if (!TextUtils.isEmpty(visitor.getCompany())) {
                    userName = visitor.getCompany()
                }
                findViewById<TextView>(R.id.textViewUser).text = userName
                // The profession badge is always shown. A subtype wins and is passed through
                // resolveDisplayName, uppercased and tinted by getRoleColor; otherwise the raw
                // visitorType is shown and the badge's current tint is left unchanged.
                findViewById<TextView>(R.id.textViewProfession).visibility = View.VISIBLE
                if (!TextUtils.isEmpty(visitor.visitorSubType)) {
                    findViewById<TextView>(R.id.textViewProfession).text =
                        AppUtils.getInstance().resolveDisplayName(visitor.visitorSubType)
                            .uppercase()
                    findViewById<TextView>(R.id.textViewProfession).background.setTint(AppUtils.getRoleColor(visitor.visitorSubType.uppercase(Locale.getDefault()),this.context))
                }else if (!TextUtils.isEmpty(visitor.visitorType)) {
                    findViewById<TextView>(R.id.textViewProfession).text = visitor.visitorType
                }
                // The context must be a DoorBaseActivity or this cast throws.
                AppUtils.getInstance().bindDefaultClickAction(null,
                    context as DoorBaseActivity,
                    findViewById<ImageView>(R.id.imageViewUser), false)
                // Picks the avatar URL from the first non-empty source: the visitor profile's
                // picture, then the visitor's own profilePic, then the nested visitor's photo. If
                // none is set the string stays empty, and the company branch below decides the
                // image.
                var profilePic = ""
                if (visitor.visitorProfile != null && !TextUtils.isEmpty(visitor.visitorProfile.profilePic)) {
                    profilePic = visitor.visitorProfile.profilePic
                } else if (!TextUtils.isEmpty(visitor.profilePic)) {
                    profilePic = visitor.profilePic
                } else if (visitor.getVisitor() != null) {
                    if (visitor.getVisitor().getPhoto() != null) profilePic =
                        visitor.visitor.photo
                }
                // With a picture, Glide loads it circle-cropped, showing the placeholder while
                // loading and on error, and tapping the avatar opens it zoomed. The type badge
                // stays visible in this case.
                if (!TextUtils.isEmpty(profilePic)) {
                    findViewById<ImageView>(R.id.typeImageView).visibility = View.VISIBLE
                    Glide.with(this@UpcomingVisitorAdapter.context)
                        .setDefaultRequestOptions(
                            RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder)
                                .error(R.drawable.ic_services_profile_placeholder)
                        )
                        .load(profilePic)
                        .apply(RequestOptions.circleCropTransform())
                        .into(findViewById<ImageView>(R.id.imageViewUser))

                    findViewById<ImageView>(R.id.imageViewUser).setOnClickListener { view ->
                        AppUtils.getInstance()
                            .showZoomImage(this@UpcomingVisitorAdapter.context, profilePic)
                    }
                } else if (visitor.getCompany() != null) {
                    // Without a picture, the company name is matched case-insensitively against
                    // the logo list for the visitor's type. companyListFor returns an empty list
                    // for types other than CAB and DELIVERY, so those types always fall to the
                    // placeholder.
                    var isMatch: Boolean
                    isMatch = false
                    // The loop never breaks, so if two entries share the company's display name,
                    // each starts a load and the later one decides the avatar. Any match also
                    // hides the type badge.
                    for (config in companyListFor(visitor.visitorType)) if (config.displayName.equals(
                            visitor.getCompany(),
                            true
                        )
                    ) {
                        // The logo URL is getLogoBaseUrl joined directly to iconName, with no
                        // separator added in between.
                        Glide.with(this).load(
                            AppUtils.getInstance().getLogoBaseUrl() + config.iconName
                        ).apply(RequestOptions.circleCropTransform()).into(
                            findViewById<ImageView>(R.id.imageViewUser)
                        )
                        findViewById<ImageView>(R.id.typeImageView).visibility = View.GONE
                        isMatch = true
                    }
                    // With no match, the placeholder drawable itself is loaded through Glide, so
                    // it gets the same circle crop as real images, and the type badge is shown.
                    if (!isMatch) {
                        Glide.with(this)
                            .setDefaultRequestOptions(
                                RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder)
                                    .error(R.drawable.ic_services_profile_placeholder)
                            )
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(RequestOptions.circleCropTransform()).into(
                                findViewById<ImageView>(R.id.imageViewUser)
                            )
                        findViewById<ImageView>(R.id.typeImageView).visibility = View.VISIBLE
                    }
                } else {
                    // With no picture and no company, the placeholder is set directly, without
                    // cropping.
                    findViewById<ImageView>(R.id.imageViewUser).setImageResource(R.drawable.ic_services_profile_placeholder)
                }
                // The vehicle row appears only for a non-empty vehicle number and is hidden
                // otherwise, so a recycled row never keeps an earlier number.
                if (visitor.vehicleNo != null && !TextUtils.isEmpty(visitor.vehicleNo) && visitor.vehicleNo.length > 0) {
                    findViewById<LinearLayout>(R.id.cabNumberLinearLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.cabNumberTextView).text = visitor.vehicleNo
                } else {
                    findViewById<LinearLayout>(R.id.cabNumberLinearLayout).visibility = View.GONE
                }
                // Cab and delivery visitors, matched case-insensitively on either subtype or type,
                // swap the call and share buttons for cancel and reschedule. A null subtype or
                // type simply fails its comparison.
                if (visitor.visitorSubType.equals(
                        "cab",
                        true
                    ) || visitor.visitorSubType.equals(
                        "delivery",
                        true
                    ) || visitor.visitorType.equals(
                        "delivery",
                        true
                    ) || visitor.visitorType.equals(
                        "cab",
                        true
                    )
                ) {
                    findViewById<LinearLayout>(R.id.buttonCall).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.shareLinearLayout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.cancelLinearLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.rescheduleLinearLayout).visibility = View.VISIBLE
                    // Ref.ObjectRef boxes hand the current response and visitor to
                    // InviteClickListener, which reads them back with !! when tapped.
                    findViewById<LinearLayout>(R.id.cancelLinearLayout).setOnClickListener(
                        InviteClickListener(Ref.ObjectRef<GetFrequentResponse>().apply { element = getFrequentResponse },
                            holder,
                            Ref.ObjectRef<Visitor?>().apply { element = visitor })
                    )
                    // Reschedule logs an analytics event, then opens NotifyGateOptionActivity for
                    // result only when getVisitorType() is exactly DELIVERY or CAB. Any other type
                    // value, a lowercase one for example, ends after the log.
                    findViewById<LinearLayout>(R.id.rescheduleLinearLayout).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            AppUtils.getInstance().logAnalyticsEvent("Visitors",
                                "RescheduleVisit",
                                HashMap<String, Any>())
                        when (visitor.getVisitorType()) {
                            "DELIVERY" -> {
                                val intent = Intent(this@UpcomingVisitorAdapter.context, NotifyGateOptionActivity::class.java)
                                intent.putExtra(
                                    "bundleTitleKey",
                                    "delivery"
                                )
                                intent.putExtra("flag", true)
                                // A frequent delivery passes position 1 with the schedule's days,
                                // start and end times and start and end dates, plus the schedule
                                // id. A one-time delivery passes position 0 with the visitor's
                                // expected in and out times.
                                if (getFrequentResponse.frequentVisit) {
                                    intent.putExtra("position", 1)
                                    intent.putExtra("days", getFrequentResponse.days)
                                    intent.putExtra("startTime", getFrequentResponse.startTime)
                                    intent.putExtra("endTime", getFrequentResponse.endTime)
                                    intent.putExtra(
                                        "delivery_in_time",
                                        getFrequentResponse.startDate
                                    )
                                    intent.putExtra("delivery_out_time", getFrequentResponse.endDate)
                                    intent.putExtra("id", getFrequentResponse.id)
                                } else {
                                    intent.putExtra(
                                        "delivery_in_time",
                                        visitor.expectedInTime
                                    )
                                    intent.putExtra(
                                        "delivery_out_time",
                                        visitor.expectedOutTime
                                    )
                                    intent.putExtra("position", 0)
                                }
                                // The id extra is written here for both cases, so it always ends
                                // up as getFrequentResponse.id, whatever the branch above set.
                                intent.putExtra("id", getFrequentResponse.id)
                                // Gives the time window in 12-hour form, for example 10:00AM -
                                // 11:30AM, always taken from the visitor's expected times, even
                                // for frequent visits.
                                intent.putExtra(
                                    "delivery_time",
                                    AppUtils.formatDate(visitor.expectedInTime, "hh:mma")
                                        .toString() + " - " + AppUtils.formatDate(
                                        visitor.expectedOutTime,
                                        "hh:mma"
                                    )
                                )
                                intent.putExtra(
                                    "selected_delivery",
                                    visitor.getCompany()
                                )
                                intent.putExtra(
                                    "delivery_pickup_courier",
                                    visitor.isCollectAtGate
                                )
                                // The phone extra is added only when the visitor has a phone, so
                                // otherwise the receiving screen gets no key at all rather than an
                                // empty value.
                                if (!TextUtils.isEmpty(visitor.phone)) {
                                    intent.putExtra(
                                        "delivery_phone_number",
                                        visitor.getPhone()
                                    )
                                }
                                // After this, the context is cast to VisitorsActivity to start the
                                // screen with request code 300, the code every reschedule path in
                                // this adapter uses. Any other context type throws
                                // ClassCastException.
                                intent.putExtra(
                                    "delivery_phone_name",
                                    visitor.getVisitorName()
                                )
                                (this@UpcomingVisitorAdapter.context as VisitorsActivity).startActivityForResult(
                                    intent,
                                    300
                                )
                            }

                            "CAB" -> {
                                val intent = Intent(this@UpcomingVisitorAdapter.context, NotifyGateOptionActivity::class.java)
                                // Cab reschedules always send the one-time expected times and
                                // never the frequent-visit schedule.
                                intent.putExtra("bundleTitleKey", "cab")
                                intent.putExtra("flag", true)
                                intent.putExtra("id", getFrequentResponse.id)
                                intent.putExtra(
                                    "cab_number",
                                    visitor.vehicleNo
                                )
                                intent.putExtra("selected_cab", visitor.getCompany())
                                intent.putExtra("cab_in_time", visitor.expectedInTime)
                                intent.putExtra("cab_out_time", visitor.expectedOutTime)
                                // Builds the cab window with a string template, using the same
                                // hh:mma pair as the delivery case.
                                intent.putExtra(
                                    "cab_time",
                                    "${
                                        AppUtils.formatDate(
                                            visitor.expectedInTime,
                                            "hh:mma"
                                        )
                                    } - ${
                                        AppUtils.formatDate(
                                            visitor.expectedOutTime,
                                            "hh:mma"
                                        )
                                    }"
                                )
                                (this@UpcomingVisitorAdapter.context as VisitorsActivity).startActivityForResult(
                                    intent,
                                    300
                                )
                            }
                        }
                        }


                    })
                } else {
                    // All other visitor types get call and share, with cancel and reschedule
                    // hidden.
                    findViewById<LinearLayout>(R.id.buttonCall).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.shareLinearLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.cancelLinearLayout).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rescheduleLinearLayout).visibility = View.GONE
                }
                findViewById<ImageView>(R.id.imageViewWhatsApp).visibility = View.GONE
                // Sharing needs a passcode; without one, only a generic error toast appears. Dates
                // are formatted as dd MMM, yyyy. When both ends fall on the same formatted day,
                // the text ends with a single "on" date, otherwise with a from-to range.
                findViewById<LinearLayout>(R.id.shareLinearLayout).setOnClickListener {
                    AppUtils.getInstance()
                        .logAnalyticsEvent("Visitors", "SharePasscode", HashMap<String, Any>())
                    if (visitor.getPassCode() != null) {
                        // An empty apartment name becomes an empty string inside the sentence
                        // rather than being dropped.
                        val apartment = if (!TextUtils.isEmpty(visitor.visitingApartment.name))
                            visitor.visitingApartment.name else ""
                        val fromTime =
                            AppUtils.formatDate(visitor.expectedInTime, "dd MMM, yyyy")
                        val toTime = AppUtils.formatDate(visitor.expectedOutTime, "dd MMM, yyyy")
                        val visitorName = findViewById<TextView>(R.id.textViewUser).text.toString()
                        // The society named in the text comes from getSelectedSocietyName for this
                        // context, while the SOCIETY extra below reads the visitor's own society.
                        val society = AppUtils.getInstance().getSelectedSocietyName(this@UpcomingVisitorAdapter.context)
                        var shareText: String
                        shareText =
                            "Hey, I have invited you to my apartment $apartment, $society "+
                                    "using NoBrokerHood App. Please use ${visitor.passCode} as your passcode at the entry gate for your visit "
                        // The comparison is on formatted day strings, so two different times on
                        // the same day count as equal.
                        if(fromTime.equals(toTime, true)){
                            shareText +=  "on $fromTime"
                        }else{
                            shareText +=  " from $fromTime to $toTime"
                        }
                        // For a commercial society, the whole text is rebuilt without the
                        // apartment, keeping the same passcode and the same choice between "on"
                        // and from-to.
                        if (AppUtils.isCurrentSocietyCommercial()) {
                            shareText =
                                "Hey, I have invited you to ${society} using NoBrokerHood App. " +
                                        "Please use ${visitor.passCode} as your passcode at the " +
                                        "entry gate for your visit ${if(fromTime.equals(toTime, true)){
                                            "on $fromTime"
                                        }else{
                                            "from $fromTime to $toTime"
                                        }
                                        }"
                        }


                        // Sets the extras for SharePasscodeActivity. VISITOR_NAME carries
                        // getUserName for this context, not the visitor's label. SOCIETY falls
                        // back to an empty string when the visitor has no society. TIME and
                        // TIME_END pass the raw expected times alongside the finished share text.
                        val intent = Intent(this@UpcomingVisitorAdapter.context, SharePasscodeActivity::class.java)
                        intent.putExtra(
                            "VISITOR_NAME",
                            AppUtils.getInstance().getUserName(this@UpcomingVisitorAdapter.context)
                        )
                        intent.putExtra("APARTMENT", apartment)
                        intent.putExtra(
                            "SOCIETY",
                            if (visitor.getSociety() != null) visitor.getSociety()
                                .getName() else ""
                        )
                        intent.putExtra("PASSCODE", visitor.getPassCode())
                        intent.putExtra("TIME", visitor.expectedInTime)
                        intent.putExtra("TIME_END", visitor.expectedOutTime)
                        intent.putExtra("SHARE_TEXT", shareText)

                        // Uses a plain startActivity rather than for result, so nothing returns to
                        // this adapter after sharing.
                        this@UpcomingVisitorAdapter.context.startActivity(intent)
                    } else {
                        AppUtils.getInstance().showToast(
                            this@UpcomingVisitorAdapter.context.resources.getString(R.string.something_went_wrong),
                            this@UpcomingVisitorAdapter.context
                        )
                    }
                }
                // Clears the type badge before the switch, so only CAB and DELIVERY rows with a
                // company end up with a logo, and no logo carries over from a recycled row.
                findViewById<ImageView>(R.id.typeImageView).setImageDrawable(null)
                // Matches the exact uppercase type. CAB, DELIVERY and GUEST replace the badge
                // background with a rounded drawable in their color; the empty cases and any
                // unlisted type keep the background set earlier.
                when (visitor.getVisitorType()) {
                    "OTHER" -> {}
                    "CAB" -> {
                        findViewById<TextView>(R.id.textViewProfession).background =
                            AppUtils.getInstance().createRoundedDrawable(this@UpcomingVisitorAdapter.context, R.color.driver)
                        if (visitor.getCompany() != null) {
                            var isMatch: Boolean
                            isMatch = false
                            // Every cab company whose display name equals the visitor's company,
                            // ignoring case, loads its logo from getLogoBaseUrl plus the icon
                            // name. With no match, the generic others drawable is shown, and a
                            // null company leaves the badge empty.
                            for (config in AppUtils.getInstance().cabCompanies) {
                                if (config.getDisplayName()
                                        .equals(visitor.getCompany(), true)
                                ) {
                                    Glide.with(this@UpcomingVisitorAdapter.context).load(
                                        AppUtils.getInstance()
                                            .getLogoBaseUrl() + config.getIconName()
                                    )
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(findViewById<ImageView>(R.id.typeImageView))
                                    isMatch = true
                                }
                            }
                            if (!isMatch) Glide.with(this@UpcomingVisitorAdapter.context).load(R.drawable.others)
                                .apply(RequestOptions.circleCropTransform()).into(
                                    findViewById<ImageView>(R.id.typeImageView)
                                )
                        }
                    }

                    "DELIVERY" -> {
                        findViewById<TextView>(R.id.textViewProfession).background =
                            AppUtils.getInstance().createRoundedDrawable(this@UpcomingVisitorAdapter.context, R.color.delivery)
                        if (visitor.getCompany() != null) {
                            var isMatch: Boolean
                            isMatch = false
                            // Uses the same matching and fallback as the cab case, but against the
                            // delivery company list.
                            for (config in AppUtils.getInstance().deliveryCompanies) {
                                if (config.getDisplayName()
                                        .equals(visitor.getCompany(), true)
                                ) {
                                    Glide.with(this@UpcomingVisitorAdapter.context).load(
                                        AppUtils.getInstance()
                                            .getLogoBaseUrl() + config.getIconName()
                                    )
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(findViewById<ImageView>(R.id.typeImageView))
                                    isMatch = true
                                }
                            }
                            if (!isMatch) Glide.with(this@UpcomingVisitorAdapter.context).load(R.drawable.others)
                                .apply(RequestOptions.circleCropTransform()).into(
                                    findViewById<ImageView>(R.id.typeImageView)
                                )
                        }
                    }

                    "CARPENTER" -> {}
                    "SERVICES" -> {}
                    "GUEST" -> {
                        // Guests only get the guest-colored badge; their type image stays cleared.
                        findViewById<TextView>(R.id.textViewProfession).background =
                            AppUtils.getInstance().createRoundedDrawable(this@UpcomingVisitorAdapter.context, R.color.guest)
                    }

                    "BEAUTY" -> {}
                }
                // Captured now, so the overflow menu reschedules by the type this row was bound
                // with.
                val visitorType: String = visitor.getVisitorType()

                // Guests, matched here ignoring case, hide the time row and show dates only. One
                // date is shown when in and out fall on the same dd/MM/yy day, otherwise "start -
                // end" in dd MMM, yyyy.
                if (visitor.getVisitorType().equals("Guest", true)) {
                    findViewById<RelativeLayout>(R.id.relativeLayoutTime).visibility = View.GONE
                    if (AppUtils.formatDate(visitor.expectedInTime, "dd/MM/yy")
                            .equals(
                                AppUtils.formatDate(
                                    visitor.expectedOutTime,
                                    "dd/MM/yy"
                                ), true
                            )
                    ) {
                        // Writes a debug log of the in date and the response's timeSlot; it does
                        // not affect the row.
                        Logger.debug("upcoming time",
                            "${visitor?.getExpectedInTime()?.let { AppUtils.formatDate(it, "dd MMM, yyyy") }} :: ${getFrequentResponse.timeSlot}")

                        findViewById<TextView>(R.id.textViewDate).text =
                            visitor?.getExpectedInTime()?.let {
                                AppUtils.formatDate(
                                    it, "dd MMM, yyyy"
                                )
                            }
                    } else {
                        findViewById<TextView>(R.id.textViewDate).text =
                            visitor.expectedInTime?.let {
                                AppUtils.formatDate(
                                    it, "dd MMM, yyyy"
                                )
                            } + " - " + visitor?.expectedOutTime?.let {
                                AppUtils.formatDate(
                                    it, "dd MMM, yyyy"
                                )
                            }
                    }
                } else {
                    // Other visitors show the time row. Frequent visits always show the schedule's
                    // start-end times and a start-end date range, even when both dates match.
                    findViewById<RelativeLayout>(R.id.relativeLayoutTime).visibility = View.VISIBLE
                    if (getFrequentResponse.frequentVisit) {
                        findViewById<TextView>(R.id.textViewTime).text =
                            AppUtils.formatDate(getFrequentResponse.startTime, "hh:mma")
                                .toString() + " - " +
                                    AppUtils.formatDate(getFrequentResponse.endTime, "hh:mma")
                        findViewById<TextView>(R.id.textViewDate).text =
                            AppUtils.formatDate(getFrequentResponse.startDate, "dd MMM, yyyy")
                                .toString() + " - " +
                                    AppUtils.formatDate(getFrequentResponse.endDate, "dd MMM, yyyy")
                    } else {
                        // One-time visits reuse the guest date rule: a single date when in and out
                        // share a dd/MM/yy day, otherwise a range.
                        if (AppUtils.formatDate(visitor.expectedInTime, "dd/MM/yy")
                                .equals(
                                    AppUtils.formatDate(
                                        visitor.expectedOutTime,
                                        "dd/MM/yy"
                                    ), true
                                )
                        ) {
                            findViewById<TextView>(R.id.textViewDate).text =
                                visitor?.expectedInTime?.let {
                                    AppUtils.formatDate(
                                        it, "dd MMM, yyyy"
                                    )
                                }
                        } else {
                            findViewById<TextView>(R.id.textViewDate).text =
                                visitor.expectedInTime?.let {
                                    AppUtils.formatDate(
                                        it, "dd MMM, yyyy"
                                    )
                                } + " - " + visitor?.expectedOutTime?.let {
                                    AppUtils.formatDate(
                                        it, "dd MMM, yyyy"
                                    )
                                }
                        }
                        // In and out times are compared through their string form, so this branch
                        // runs only for identical values. With both at 10:00AM, subtracting 1000 *
                        // 60 = 60,000 ms makes the text 10:00AM - 09:59AM.
                        if (visitor.getExpectedInTime()
                                .toString().equals(
                                    visitor.getExpectedOutTime().toString(),
                                    true
                                )
                        ) {
                            // Identical start and end: show the end one minute earlier
                            findViewById<TextView>(R.id.textViewTime).text =
                                AppUtils.formatDate(
                                    visitor.expectedInTime,
                                    "hh:mma"
                                ).toString() + " - " +
                                        AppUtils.formatDate(
                                            visitor.expectedOutTime - (1000 * 60),
                                            "hh:mma"
                                        )
                        } else {
                            // Distinct times are shown as they are, for example 10:00AM - 11:30AM.
                            findViewById<TextView>(R.id.textViewTime).text =
                                AppUtils.formatDate(
                                    visitor.expectedInTime,
                                    "hh:mma"
                                ).toString() + " - " +
                                        AppUtils.formatDate(
                                            visitor.expectedOutTime,
                                            "hh:mma"
                                        )
                        }
                    }
                }
                findViewById<ImageView>(R.id.imageViewWhatsApp).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        val isAppInstalled =
                            AppUtils.isPackageInstalled(this@UpcomingVisitorAdapter.context, "com.whatsapp")
                        if (isAppInstalled) {
                            val smsNumber: String = "910000000000"
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.setComponent(
                                ComponentName(
                                    "com.whatsapp",
                                    "com.whatsapp.Conversation"
                                )
                            )
                            intent.putExtra(
                                "jid",
                                PhoneNumberUtils.stripSeparators(smsNumber) + "@s.whatsapp.net"
                            )
                            intent.putExtra("android.intent.extra.TEXT", "hello")
                            this@UpcomingVisitorAdapter.context.startActivity(intent)
                        } else {
                            AppUtils.getInstance()
                                .showToast("Whatsapp in not installed.", this@UpcomingVisitorAdapter.context)
                        }
                    }
                })


                // The overflow listener receives the same response and visitor boxed in
                // Ref.ObjectRef, plus the type captured above, and builds its menu only when
                // tapped.
                findViewById<ImageView>(R.id.imageViewOverflow).setOnClickListener(
                    OverflowClickListener(holder, Ref.ObjectRef<GetFrequentResponse?>().apply { element = getFrequentResponse }, visitorType, Ref.ObjectRef<Visitor?>().apply { element = visitor })
                )

                // Call logs an analytics event and, when the response holds a visitor, hands the
                // visitor's phone to the fragment through TextInputListener.onTextChanged. The
                // cast throws if the fragment does not implement that interface.
                findViewById<LinearLayout>(R.id.buttonCall).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        AppUtils.getInstance().logAnalyticsEvent(
                            "Visitors", "Call-expectedVisitor",
                            HashMap<String, Any>()
                        )
                        if (getFrequentResponse.visitor != null) {
                            (upcomingVisitorFragment as TextInputListener).onTextChanged(
                                visitor.phone
                            )
                        } else {
                            AppUtils.getInstance().showToast(
                                this@UpcomingVisitorAdapter.context.resources.getString(R.string.something_went_wrong),
                                this@UpcomingVisitorAdapter.context
                            )
                        }
                    }

                })

                // Tapping the pause or resume strip goes straight to showPauseResumeMenu with this
                // row's response, without opening any menu.
                findViewById<LinearLayout>(R.id.ll_pause_entry).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        showPauseResumeMenu(getFrequentResponse)
                    }
                })
            }
        }
    }

    /**
     * Toggles a frequent visit through ApiService. An active schedule (status true) is paused
     * under the tag PauseEntry, and an inactive one is resumed under ResumeEntry. The adapter
     * itself is the result callback, so onResult reloads the list afterwards. The context must be
     * a DoorBaseActivity to supply the fragment manager.
     */
    private fun showPauseResumeMenu(getFrequentResponse: GetFrequentResponse) {
        if (getFrequentResponse.status) {
            ApiService(context, this@UpcomingVisitorAdapter, "PauseEntry").pauseVisitorFrequent(
                (context as DoorBaseActivity).supportFragmentManager,
                getFrequentResponse.id
            )
        } else {
            ApiService(context, this@UpcomingVisitorAdapter, "ResumeEntry").resumeVisitorFrequent(
                (context as DoorBaseActivity).supportFragmentManager,
                getFrequentResponse.id
            )
        }
    }
    /**
     * Handles the row's cancel button. A frequent visit goes to showCancelFrequentDialog with the
     * visitor's company and the schedule id, and its result is forwarded to onResult. A one-time
     * visit gets a confirmation dialog whose OK cancels the invite. A box holding null throws at
     * the !! on tap.
     */
    inner class InviteClickListener(
        private val frequentResponse: Ref.ObjectRef<GetFrequentResponse>?,
        private val holder: UpcomingVisitorViewHolder,
        private val visitor: Ref.ObjectRef<Visitor?>?
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            if (frequentResponse!!.element!!.frequentVisit) {
                AppUtils.getInstance().showCancelFrequentDialog(
                    holder.itemView.context,
                    visitor!!.element!!.company,
                    ResultForwarder(),
                    frequentResponse.element!!.id,
                    (context as DoorBaseActivity).supportFragmentManager
                )
            } else {
                val alertDialogBuilder = AlertDialog.Builder(holder.itemView.context)
                alertDialogBuilder.setMessage("This will cancel the Invitation.")
                alertDialogBuilder.setPositiveButton("OK", ConfirmCancelListener())
                alertDialogBuilder.setNegativeButton("Cancel", NoOpClickListener)
                val alertDialog = alertDialogBuilder.create()

                // The buttons exist only once the dialog is shown, so they are colored in onShow
                alertDialog.setOnShowListener(DialogColorListener(alertDialog))
                alertDialog.show()
            }
        }

        /**
         * Forwards the frequent-cancel result to the adapter's onResult, which reloads only for
         * the tags it recognises, cancelFrequent among them.
         */
        inner class ResultForwarder : ApiService.ResultCallback {
            override fun onResult(responseObject: Any, requestCode: String) {
                this@UpcomingVisitorAdapter.onResult(responseObject, requestCode)
            }
        }

        /**
         * OK cancels using the adapter's context, not the dialog's, so the toasts and the reload
         * run against the list's host.
         */
        inner class ConfirmCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                cancelVisitInvite(visitor!!.element!!, context)
            }
        }

        /**
         * Colors the dialog buttons once the dialog is shown: the positive button with
         * gradient_start_color, the negative button with grey.
         */
        inner class DialogColorListener internal constructor(private val dialog: AlertDialog) :
            DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.setTextColor(holder.itemView.context.resources.getColor(R.color.gradient_start_color))

                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                negativeButton.setTextColor(holder.itemView.context.resources.getColor(R.color.grey))
            }
        }
    }

    /**
     * The negative button needs no action, because AlertDialog buttons dismiss the dialog on their
     * own.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Do nothing
        }
    }

    /**
     * Builds a fresh PopupMenu on each tap and stores it in popupMenu: Reschedule first, then
     * Pause or Resume for frequent visits depending on status, then Cancel. The listener below
     * dispatches on item titles, so these strings must stay identical on both sides.
     */
    inner class OverflowClickListener internal constructor(
        private val holder: UpcomingVisitorViewHolder,
        private val frequentResponse: Ref.ObjectRef<GetFrequentResponse?>,
        private val visitorType: String?,
        private val visitor: Ref.ObjectRef<Visitor?>
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val imageViewOverflow = holder.itemView.findViewById<ImageView>(R.id.imageViewOverflow)
            popupMenu = PopupMenu(context, imageViewOverflow)
            popupMenu!!.menu.add("Reschedule")
            if (frequentResponse.element!!.frequentVisit && frequentResponse.element!!.status) {
                popupMenu!!.menu.add(context.getString(R.string.pause_entry))
            } else if (frequentResponse.element!!.frequentVisit && !frequentResponse.element!!.status) {
                popupMenu!!.menu.add(context.getString(R.string.resume_entry))
            }
            popupMenu!!.menu.add("Cancel")
            popupMenu!!.setOnMenuItemClickListener(OverflowMenuListener())
            popupMenu!!.show()
        }

        inner class OverflowMenuListener : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                val menuItemTitle = menuItem.title.toString()
                // Reschedule picks the form by the type captured at bind time. The comparison is
                // exact, so a type outside the listed values does nothing.
                if (menuItemTitle == "Reschedule") {
                    when (visitorType) {
                        "GUEST" -> {
                            // Guests are rescheduled in-app. A Contact with the visitor's name and
                            // a single phone becomes the activity's selected contact, and
                            // InviteGuestFragment receives the visit id, a true bundleTitleKey and
                            // the expected in and out times.
                            val contact = Contact()
                            contact.name = visitor!!.element!!.visitorName
                            val phoneList = ArrayList<String>()
                            phoneList.add( visitor.element!!.phone)
                            contact.phoneList = phoneList
                            (context as VisitorsActivity).selectedContact = (contact)
                            val inviteGuestFragment = InviteGuestFragment()
                            val bundle = Bundle()

                            bundle.putString("id", visitor.element!!.id)
                            bundle.putBoolean("bundleTitleKey", true)
                            bundle.putLong("guest_in_time", visitor.element!!.expectedInTime)
                            bundle.putLong("guest_out_time", visitor.element!!.expectedOutTime)
                            inviteGuestFragment.setArguments(bundle)
                            (context as VisitorsActivity).showInviteGuestFragment(inviteGuestFragment)
                        }

                        "CAB" -> {
                            val intent = Intent(context, NotifyGateOptionActivity::class.java)
                            intent.putExtra("bundleTitleKey", "cab")
                            intent.putExtra("flag", true)
                            intent.putExtra("id", visitor!!.element!!.id)
                            intent.putExtra("cab_number", visitor.element!!.vehicleNo)
                            intent.putExtra("selected_cab", visitor.element!!.visitorName)
                            intent.putExtra("cab_in_time", visitor.element!!.expectedInTime)
                            intent.putExtra("cab_out_time", visitor.element!!.expectedOutTime)
                            intent.putExtra(
                                "cab_time", AppUtils.formatDate(
                                    (visitor.element!!.expectedInTime),
                                    "hh:mma"
                                ) + " - " + AppUtils.formatDate(
                                    (visitor.element!!.expectedOutTime),
                                    "hh:mma"
                                )
                            )
                            (context as VisitorsActivity).startActivityForResult(intent, 300)
                        }

                        "DELIVERY" -> {
                            // Delivery uses the same frequent versus one-time split as the row's
                            // reschedule button: position 1 carries the schedule fields, position
                            // 0 the visitor's expected times. Here the pickup flag comes from
                            // isPickup.
                            val intent1 = Intent(context, NotifyGateOptionActivity::class.java)
                            intent1.putExtra("bundleTitleKey", "delivery")
                            intent1.putExtra("flag", true)
                            intent1.putExtra("id", visitor.element!!.id)
                            if (frequentResponse.element!!.frequentVisit) {
                                intent1.putExtra("position", 1)
                                intent1.putExtra("days", frequentResponse.element!!.days)
                                intent1.putExtra("startTime", frequentResponse.element!!.startTime)
                                intent1.putExtra("endTime", frequentResponse.element!!.endTime)
                                intent1.putExtra(
                                    "delivery_in_time", frequentResponse.element!!.startDate
                                )
                                intent1.putExtra("delivery_out_time", frequentResponse.element!!.endDate)
                                intent1.putExtra("id", frequentResponse.element!!.id)
                            } else {
                                intent1.putExtra("delivery_in_time", visitor.element!!.expectedInTime)
                                intent1.putExtra(
                                    "delivery_out_time", visitor.element!!.expectedOutTime
                                )
                                intent1.putExtra("position", 0)
                            }
                            intent1.putExtra(
                                "delivery_time",
                                AppUtils.formatDate(
                                    (visitor.element!!.expectedInTime),
                                    "hh:mma"
                                ) + " - " + AppUtils.formatDate(
                                    (visitor.element!!.expectedOutTime),
                                    "hh:mma"
                                )
                            )
                            intent1.putExtra("selected_delivery", visitor.element!!.company)
                            intent1.putExtra(
                                "delivery_pickup_courier", (visitor.element!!.isPickup)
                            )
                            // The phone extra is always added in this branch, as an empty string
                            // when the visitor has no phone.
                            @SuppressLint("CheckResult") if (visitor.element != null) {
                                intent1.putExtra(
                                    "delivery_phone_number",
                                    if ((visitor.element!!.phone == null)) "" else visitor.element!!.phone
                                )
                            } else if (!TextUtils.isEmpty(visitor!!.element!!.phone)) {
                                intent1.putExtra("delivery_phone_number", visitor.element!!.phone)
                            } else if (!TextUtils.isEmpty((visitor.element!!.visitorProfile.person!!.phone))) {
                                intent1.putExtra(
                                    "delivery_phone_number",
                                    (visitor.element!!.visitorProfile.person!!.phone)
                                )
                            }
                            intent1.putExtra(
                                "delivery_phone_name", visitor.element!!.visitorName
                            )
                            (context as VisitorsActivity).startActivityForResult(intent1, 300)
                        }

                        // Service visitors are rescheduled through the generic "others" form
                        "SERVICES", "CARPENTER", "ELECTRICIAN", "GARDENER", "OTHER", "PLUMBER", "BEAUTY" -> {
                            // Service types open the others form. others_name carries visitorType,
                            // while bundle_company and user_name both carry visitorName.
                            val intent = Intent(context, NotifyGateOptionActivity::class.java)
                            intent.putExtra("bundleTitleKey", "others")
                            intent.putExtra("flag", true)
                            intent.putExtra("others_name", visitor.element!!.visitorType)
                            intent.putExtra("id", visitor.element!!.id)
                            intent.putExtra("others_in_time", visitor.element!!.expectedInTime)
                            intent.putExtra("others_out_time", visitor.element!!.expectedOutTime)
                            intent.putExtra(
                                "others_time", AppUtils.formatDate(
                                    (visitor.element!!.expectedInTime),
                                    "hh:mma"
                                ) + " - " + AppUtils.formatDate(
                                    (visitor.element!!.expectedOutTime),
                                    "hh:mma"
                                )
                            )
                            intent.putExtra("bundle_company", visitor.element!!.visitorName)
                            intent.putExtra("phone", visitor.element!!.phone)
                            intent.putExtra("user_name", visitor.element!!.visitorName)
                            (context as VisitorsActivity).startActivityForResult(intent, 300)
                        }
                    }
                } else if (menuItemTitle == "Cancel") {
                    // Cancel mirrors InviteClickListener: frequent visits go to
                    // showCancelFrequentDialog, and one-time visits get a confirmation dialog
                    // built on the adapter's context.
                    if (frequentResponse.element!!.frequentVisit) {
                        AppUtils.getInstance().showCancelFrequentDialog(
                            holder.itemView.context,
                            visitor!!.element!!.company,
                            MenuResultForwarder(),
                            frequentResponse.element!!.id,
                            (context as DoorBaseActivity).supportFragmentManager
                        )
                    } else {
                        val alertDialogBuilder = AlertDialog.Builder(context)
                        alertDialogBuilder.setMessage("This will cancel the Invitation.")
                        alertDialogBuilder.setPositiveButton("OK", CancelConfirmListener())
                        alertDialogBuilder.setNegativeButton("Cancel", NoOpCancelListener)
                        val alertDialog = alertDialogBuilder.create()

                        // The buttons exist only once the dialog is shown, so they are colored in onShow
                        alertDialog.setOnShowListener(CancelDialogColorListener(alertDialog))
                        alertDialog.show()
                    }
                } else if (menuItemTitle == context.getString(R.string.pause_entry)) {
                    showPauseResumeMenu(frequentResponse.element!!)
                } else if (menuItemTitle == context.getString(R.string.resume_entry)) {
                    showPauseResumeMenu(frequentResponse.element!!)
                }
                // Every tap is reported as handled, including titles that match no branch.
                return true
            }

            /**
             * Forwards the frequent-cancel result from the menu path to the adapter's onResult, in
             * the same way as ResultForwarder.
             */
            inner class MenuResultForwarder : ApiService.ResultCallback {
                override fun onResult(responseObject: Any, requestCode: String) {
                    this@UpcomingVisitorAdapter.onResult(responseObject, requestCode)
                }
            }

            /**
             * Cancels the visitor held by the response itself, whereas the row button cancels the
             * separately boxed visitor.
             */
            inner class CancelConfirmListener : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, which: Int) {
                    cancelVisitInvite(frequentResponse.element!!.visitor, context)
                }
            }

            inner class CancelDialogColorListener internal constructor(private val dialog: AlertDialog) :
                DialogInterface.OnShowListener {
                override fun onShow(dialogInterface: DialogInterface) {
                    val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    positiveButton.setTextColor(context.resources.getColor(R.color.gradient_start_color))

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    negativeButton.setTextColor(context.resources.getColor(R.color.grey))
                }
            }
        }
    }

    private object NoOpCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Do nothing
        }
    }

    /**
     * Reloads the list for the PauseEntry, ResumeEntry and cancelFrequent tags, compared ignoring
     * case, always passing PauseEntry as the first argument. A null tag fails every comparison,
     * and other tags are ignored.
     */
    override fun onResult(result: Any?, tag: String?) {
        if (upcomingVisitorFragment != null && tag.equals("PauseEntry", true) || tag.equals("ResumeEntry", true)
            || tag.equals("cancelFrequent", true)
        ) upcomingVisitorFragment.loadVisitors("PauseEntry", "")
    }

    /**
     * Marks a one-time visit as cancelled by POSTing visitId with status false to the visit update
     * endpoint. On success, a green toast names what was cancelled, and the fragment reloads with
     * cancel as the first argument.
     */
    private fun cancelVisitInvite(
        visitor: Visitor,
        context: Context
    ) {
        val callback = object : ResponseCallback<Response> {
            override fun onSuccess(response: Response?) {
                val person: String?

                person = try {
                    visitor.visitor.name
                } catch (e: java.lang.Exception) {
                    ""
                }

                // The toast text falls back in order: the person's name, then the company, then
                // the fixed Invitation Cancelled message.
                if (person != null && person.length > 0) {
                    AppUtils.getInstance().showGreenToast(
                        context.resources.getString(R.string.cancel_invite_for).toString() +
                                person, context
                    )
                } else if (visitor.getCompany() != null && visitor.getCompany().length > 0) {
                    AppUtils.getInstance().showGreenToast(
                        context.resources.getString(R.string.cancel_invite_for).toString() +
                                visitor.getCompany(), context
                    )
                } else {
                    AppUtils.getInstance().showGreenToast(
                        "Invitation Cancelled", context
                    )
                }

                if (upcomingVisitorFragment != null) upcomingVisitorFragment.loadVisitors("cancel", "")
            }

            override fun onError(error: VolleyError) {}
        }

        // Sends the status as the string false; both values travel as POST form parameters.
        val params: MutableMap<String, String> = HashMap()
        params["visitId"] = visitor.getId()
        params["status"] = "false"
        ApiRequest(
            ApiUrls.baseUrl + "api/v1/secured/visit/update", params,
            Request.Method.POST, callback, Response::class.java
        ).execute()
    }

    /**
     * Returns the cab or delivery company list for exactly CAB or DELIVERY, and an empty list for
     * any other type, so logo matching in the bind finds nothing for those types.
     */
    private fun companyListFor(type: String): List<NotifyGateRemoteConfig> {
        var companies: List<NotifyGateRemoteConfig> = ArrayList()
        if (type == "CAB") {
            companies = AppUtils.getInstance().cabCompanies
        } else if (type == "DELIVERY") {
            companies = AppUtils.getInstance().deliveryCompanies
        }
        return companies
    }

}
