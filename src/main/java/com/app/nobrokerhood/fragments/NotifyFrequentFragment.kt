/*
 * Builds a recurring gate-entry request for a cab or delivery visitor from four inputs: weekdays,
 * a date range, a daily time window and a company. All four go into one shared
 * NotifyFrequentRequest, which is sent through ApiService when the user submits. onViewCreated
 * works out the default dates and then calls readArguments. readArguments runs initForm (resets
 * the days, sets a 15-day default, picks the company list, wires listeners) and setupCompanyList,
 * and only then applies any values passed in the arguments. Almost every change ends in onDismiss,
 * which rebuilds request.days, refreshes the selected company and turns the submit button green or
 * gray. Picker results arrive in onActivityResult, and a successful create is handled in onResult.
 */
package com.app.nobrokerhood.fragments

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.DateRangePickerActivity
import com.app.nobrokerhood.activities.NotifyGateSearchActivity
import com.app.nobrokerhood.activities.VisitorsActivity
import com.app.nobrokerhood.adapters.NotifyGateServiceAdapter
import com.app.nobrokerhood.callbacks.DismissListener
import com.app.nobrokerhood.models.NotifyFrequentRequest
import com.app.nobrokerhood.models.NotifyGateRemoteConfig
import com.app.nobrokerhood.models.VisitorInfoNotify
import com.app.nobrokerhood.utilities.DoorUtilities
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.views.ApiService
import com.google.android.material.textfield.TextInputLayout

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

import org.apache.commons.lang3.time.DateUtils

class NotifyFrequentFragment : BaseFragment(), DismissListener, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, ApiService.ResultCallback {
    /**
     * Raw comma-separated day list taken from the "days" argument, such as "Mon, Wed".
     */
    private var daysValue: String = ""
    private var adapter: NotifyGateServiceAdapter? = null
    /**
     * Display name of the chosen company. onDismiss refreshes it from the adapter's selected
     * position; while it is null or empty the submit button stays gray.
     */
    private var selectedCompany: String? = ""
    /**
     * Sent to createNotifyFrequent together with isEditMode; it is filled only when the arguments
     * carry "id".
     */
    private var visitorId: String? = ""
    /**
     * Replaced by the "screen" argument. "CAB" loads the cab company list; any other value loads
     * the delivery list and hides the cab-number and PIN fields.
     */
    private var visitorType: String = "CAB"
    /**
     * Set in onViewCreated with dayPattern and used only for the range label after the date range
     * picker returns, so that label reads like a month abbreviation plus day.
     */
    private lateinit var df: DateFormat
    /**
     * An empty value means no date range has been chosen, and onDismiss keeps the button gray
     * while it is empty. It holds "15" or "30" from the chips, a "start-end" string from initForm,
     * or a picker label.
     */
    private var dateRangeText = ""
    private val dayPattern = "MMM dd"
    private val timePattern = "hh:mm a"
    /**
     * Pattern used for request.startDate and request.endDate. The on-screen labels use dayPattern
     * instead, so label text and request text differ for the same day.
     */
    private val formatter = SimpleDateFormat("dd/MM/yyyy")
    /**
     * These three are filled once in onViewCreated: today, today plus 15 days and today plus 30
     * days, all in formatter's pattern. They stay empty if that computation throws.
     */
    private var endDate15: String = ""
    private var endDate30: String = ""
    private var defaultStartDate: String = ""
    /**
     * Read from the "flag" argument. When true: the Pick-a-date chip is highlighted instead of 15
     * days, the company search is blocked, and onResult returns result code 300 rather than
     * opening VisitorsActivity.
     */
    private var isEditMode = false
    /**
     * Carries the date and time the start time was picked on. When the end time is picked, end
     * first copies start's instant, so both times fall on the same calendar day before they are
     * compared.
     */
    var start = Calendar.getInstance()
    var end = Calendar.getInstance()
    /**
     * A value of 0 means "not chosen". onDismiss, onCheckedChanged and the end-time click check
     * test for this value.
     */
    private var startTimeMillis: Long = 0
    private var endTimeMillis: Long = 0
    /**
     * A TreeMap keyed by the seven day abbreviations, so the keys are always iterated
     * alphabetically. For example, selecting Mon and Fri produces request.days "Fri, Mon", not
     * "Mon, Fri".
     */
    private val dayMap = TreeMap<String, Boolean>()
    /**
     * 24-hour format for request.timeSlot. For example, a 9:30 PM pick becomes "21:30".
     */
    private val timeFormatter = SimpleDateFormat("HH:mm")
    /**
     * The full company list for the visitor type, chosen in initForm. Only its first three entries
     * are shown initially.
     */
    private var remoteConfigs = ArrayList<NotifyGateRemoteConfig>()
    /**
     * The list handed to the adapter. adapter.selectedPosition is used as an index into this list
     * everywhere, and each element is cast to NotifyGateRemoteConfig. Companies chosen outside the
     * first three are appended to it.
     */
    private val listItems = ArrayList<Any?>()
    /**
     * The single request object. Click, picker and argument handlers fill it in piece by piece,
     * and the notifyGate click sends it.
     */
    private val request = NotifyFrequentRequest()
    /**
     * Applies the fragment arguments to the form. Without arguments it returns at once, so the
     * form, company list and listeners are never set up. initForm must run before setupCompanyList
     * because it fills remoteConfigs, and setupCompanyList must run before the adapter is touched
     * below.
     */
    private fun readArguments() {
        val bundle = arguments ?: return
        // When arguments exist, "screen" is required; the !! throws if it is missing.
        visitorType = bundle.getString("screen")!!
        initForm()
        setupCompanyList()
        // initForm has already selected the 15-day chip, because isEditMode was read before
        // "flag". In edit mode this block moves the highlight to Pick-a-date; the request dates
        // are set later from "delivery_in_time".
        if (bundle.containsKey("flag")) {
            isEditMode = bundle.getBoolean("flag")
            adapter!!.setMode("EDIT_DELIVERY")
            if (isEditMode) {
                selectDayView(requireView().findViewById(R.id.tvPickADate), "")
                styleDayUnselected(requireView().findViewById(R.id.tv15Days), "")
            } else {
                selectDayView(requireView().findViewById(R.id.tv15Days), "")
                request.startDate = defaultStartDate
                request.endDate = endDate15
            }
        }
        // Each comma-separated entry is trimmed. An entry is marked only if it is one of the seven
        // exact keys, so a value such as "Monday" is ignored. request.days is rebuilt from dayMap
        // by the final onDismiss anyway.
        if (bundle.containsKey("days")) {
            daysValue = bundle.getString("days")!!
            request.days = daysValue
            val daysSplit = daysValue.split(",")
            for (days in daysSplit) {
                if (dayMap.containsKey(days.trim())) {
                    dayMap[days.trim()] = true
                }
            }
        }
        // initForm inserted all seven keys, so this check passes and each lookup below finds its
        // key. selectDayView styles each day that is marked true.
        if (dayMap.size > 0) {
            if (dayMap["Mon"]!!) {
                selectDayView(requireView().findViewById(R.id.tvMonday), "Mon")
            }
            if (dayMap["Tue"]!!) {
                selectDayView(requireView().findViewById(R.id.tvTuesday), "Tue")
            }
            if (dayMap["Wed"]!!) {
                selectDayView(requireView().findViewById(R.id.tvWednesday), "Wed")
            }
            if (dayMap["Thur"]!!) {
                selectDayView(requireView().findViewById(R.id.tvThur), "Thur")
            }
            if (dayMap["Fri"]!!) {
                selectDayView(requireView().findViewById(R.id.tvFriday), "Fri")
            }
            if (dayMap["Sat"]!!) {
                selectDayView(requireView().findViewById(R.id.tvSat), "Sat")
            }
            if (dayMap["Sun"]!!) {
                selectDayView(requireView().findViewById(R.id.tvSun), "Sun")
            }
        }
        // selectCompany appends the company to listItems if it is not among the first three, then
        // selects and scrolls to it.
        if (bundle.containsKey("selected_delivery")) {
            val company = bundle.getString("selected_delivery")!!
            selectCompany(company)
        }
        if (bundle.containsKey("id")) {
            visitorId = bundle.getString("id")!!
        }
        // Restores the pickup checkbox. A missing key leaves the checkbox at its layout default.
        if (bundle.containsKey("delivery_pickup_courier")) {
            val type = bundle.getBoolean("delivery_pickup_courier", false)
            requireView().findViewById<CheckBox>(R.id.checkboxCollect)
                .setChecked(type)
        }
        // The 12-hour pattern for the start and end labels, for example "09:00 AM".
        val oldFormat = SimpleDateFormat(timePattern)
        val format = SimpleDateFormat("HH:mm")
        format.setTimeZone(TimeZone.getTimeZone("UTC"))
        // The restored start time replaces the start Calendar, so a later end-time pick reuses
        // this date.
        if (bundle.containsKey("startTime")) {
            startTimeMillis = bundle.getLong("startTime")
            requireView().findViewById<TextView>(R.id.tvStartTime)
                .text = oldFormat.format(startTimeMillis)
            applySelectedStyle(
                requireView().findViewById(R.id.tvStartTime),
                "",
                requireView().findViewById(R.id.llStartTime),
                requireView().findViewById(R.id.viewStartTime),
                requireView().findViewById(R.id.ivStartTime)
            )
            val calendar = Calendar.getInstance()
            calendar.setTime(Date(startTimeMillis))
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            start = calendar
        }
        if (bundle.containsKey("endTime")) {
            endTimeMillis = bundle.getLong("endTime")
            requireView().findViewById<TextView>(R.id.tvEndTime)
                .text = oldFormat.format(endTimeMillis)
            applySelectedStyle(
                requireView().findViewById(R.id.tvEndTime),
                "",
                requireView().findViewById(R.id.llEndTime),
                requireView().findViewById(R.id.viewEndTime),
                requireView().findViewById(R.id.iv_endTime)
            )
        }
        // A time slot is rebuilt only when both times were passed. For example, 9:00 and 18:30
        // produce "09:00 - 18:30".
        if (startTimeMillis != 0L && endTimeMillis != 0L) {
            request.timeSlot = timeFormatter.format(startTimeMillis) + " - " + timeFormatter.format(
                endTimeMillis
            )
        }
        // "delivery_in_time" sets the start date. The label and end date are set only when
        // "delivery_out_time" is also present; the label then joins the two day-pattern strings
        // with " - ".
        if (bundle.containsKey("delivery_in_time")) {
            val deliveryInTime = SimpleDateFormat(dayPattern).format(
                bundle.getLong(
                    "delivery_in_time"
                )
            )
            val deliveryInDate = formatter.format(bundle.getLong("delivery_in_time"))
            request.startDate = deliveryInDate
            if (bundle.containsKey("delivery_out_time")) {
                val deliveryOutTime = SimpleDateFormat(dayPattern).format(
                    bundle.getLong(
                        "delivery_out_time"
                    )
                )
                val deliveryOutDate = formatter.format(bundle.getLong("delivery_out_time"))
                request.endDate = deliveryOutDate
                dateRangeText = "$deliveryInTime - $deliveryOutTime"
                val tvPickADate =
                    requireView().findViewById<TextView>(R.id.tvPickADate)
                tvPickADate.setText(dateRangeText)
            }
        }
        // "delivery" shows the courier section and "collect" hides it, compared
        // case-insensitively. Any other value, or no key, leaves the section as laid out.
        if (bundle.containsKey("bundleTitleKey") && bundle
                .getString("bundleTitleKey")
                .equals("delivery", ignoreCase = true)
        ) {
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutCourier)
                .setVisibility(View.VISIBLE)
        } else if (bundle.containsKey("bundleTitleKey") && bundle.getString(
                "bundleTitleKey"
            )
                .equals("collect", ignoreCase = true)
        ) {
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutCourier)
                .setVisibility(View.GONE)
        }
        // Recomputes request.days and the button colour once all restored values are in place.
        onDismiss()
    }

    /**
     * Copies at most the first three entries of remoteConfigs into listItems; with five companies,
     * indices 0 to 2 are added. It then builds a horizontal adapter with this fragment as the
     * listener. Any exception is logged and swallowed, which leaves adapter null.
     */
    private fun setupCompanyList() {
        try {
            for (i in remoteConfigs.indices) {
                if (i < 3) {
                    listItems.add(
                        remoteConfigs[i]
                    )
                }
            }
            val recyclerView =
                requireView().findViewById<RecyclerView>(R.id.horizontal_recycler_view)
            val horizontalLayoutManagaer =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = horizontalLayoutManagaer
            recyclerView.itemAnimator = DefaultItemAnimator()
            adapter = NotifyGateServiceAdapter(listItems, activity, visitorType, this)
            recyclerView.adapter = adapter
            recyclerView.scrollToPosition(0)
            recyclerView.smoothScrollToPosition(0)
        } catch (e: Exception) {
            Logger.logException(e)
        }

    }

    /**
     * Works in two passes. First, if no entry in listItems has exactly this display name, every
     * matching entry from the delivery list is appended. Second, the selected position is set to
     * the last item whose lowercased display name is contained in the lowercased selectedCompany.
     * For example, with "Foo" at 0 and "Foo Express" at 3, selecting "Foo Express" gives position
     * 3.
     */
    private fun selectCompany(selectedCompany: String?) {
        var cabCompanySet = false
        val deliveryCompanies = AppUtils.getInstance().deliveryCompanies
        for (`object` in listItems) {
            val notifyGateRemoteConfig =
                `object` as NotifyGateRemoteConfig
            if (notifyGateRemoteConfig.displayName == selectedCompany) {
                cabCompanySet = true
            }
        }
        if (!cabCompanySet) {
            // This search always uses the delivery list, whatever the visitor type.
            for (cabCompany in deliveryCompanies) {
                if (cabCompany.displayName == selectedCompany) {
                    listItems.add(cabCompany)
                }
            }
        }
        var activePosition = -1
        for (i in listItems.indices) {
            val notifyGateRemoteConfig = listItems[i] as NotifyGateRemoteConfig
            if (selectedCompany != null && selectedCompany.lowercase(Locale.getDefault())
                    .contains(
                        notifyGateRemoteConfig.displayName.lowercase(Locale.getDefault())
                    )
            ) {
                activePosition = i
            }
        }
        adapter!!.setMode("EDIT_DELIVERY")
        adapter!!.setSelectedPosition(activePosition)
        adapter!!.notifyDataSetChanged()
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.horizontal_recycler_view)
        val totalItems =
            recyclerView.adapter!!.itemCount
        // Scrolls only for positions above 0. Position 0 is already in view from setupCompanyList,
        // and -1 (no match) must not be used as a scroll target.
        if (totalItems > activePosition && activePosition > 0) {
            recyclerView.scrollToPosition(activePosition)
            recyclerView.smoothScrollToPosition(activePosition)
        }
    }


    /**
     * Resets all seven days to unselected. The early onDismiss runs before the adapter exists, so
     * it only records an empty day list and leaves the button gray.
     */
    private fun initForm() {
        dayMap["Mon"] = false
        dayMap["Tue"] = false
        dayMap["Wed"] = false
        dayMap["Thur"] = false
        dayMap["Fri"] = false
        dayMap["Sat"] = false
        dayMap["Sun"] = false
        onDismiss()
        // isEditMode still holds its earlier value here, because "flag" is read only after
        // initForm returns. The 15-day range from today is therefore the starting point.
        if (!isEditMode) {
            selectDayView(
                requireView().findViewById(R.id.tv15Days),
                ""
            )
            request.startDate = defaultStartDate
            request.endDate = endDate15
            dateRangeText = "$defaultStartDate-$endDate15"
        }
        // The AppUtils lists are cast to ArrayList, so each must really be an ArrayList at runtime
        // or this throws.
        if ("CAB" == visitorType) {
            remoteConfigs = AppUtils.getInstance().cabCompanies as ArrayList<NotifyGateRemoteConfig>
            requireView().findViewById<TextView>(R.id.tv_company_name)
                .setText(getString(R.string.cab_company))
        } else {
            remoteConfigs = AppUtils.getInstance().deliveryCompanies as ArrayList<NotifyGateRemoteConfig>
            requireView().findViewById<TextView>(R.id.tv_company_name)
                .setText(getString(R.string.from))
            requireView().findViewById<TextView>(R.id.tv_cab_number)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.pin_layout)
                .visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.cabNumberInput)
                .visibility = View.GONE
        }
        // Both the more icon and the submit button start gray; onDismiss later turns the button
        // green once the form is complete.
        requireView().findViewById<ImageView>(R.id.imageViewMore).setBackgroundDrawable(
            AppUtils.getInstance().createRoundedBackground(context, R.color.color_C4C4C4)
        )
        requireView().findViewById<Button>(R.id.notifyGate).background =
            AppUtils.getInstance().createRoundedDrawable(context, R.color.color_C4C4C4)
        setClickListeners()
    }

    /**
     * Routes every chip, time field, the company search row and the submit button to onClick, and
     * the any-time checkbox to onCheckedChanged. onCheckedChanged removes and restores the two
     * time-field listeners.
     */
    private fun setClickListeners() {
        requireView().findViewById<TextView>(R.id.tv15Days).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv30Days).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvPickADate).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMonday).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTuesday).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvWednesday).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvThur).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFriday).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSun).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvStartTime).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvEndTime).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.cbAnyTime)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<LinearLayout>(R.id.linearLayout).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.notifyGate).setOnClickListener(this)
    }

    /**
     * Day and date chips have no container or icon, so the text view itself gets the gray style.
     */
    private fun styleDayUnselected(tv: TextView, selectedText: String) {
        applyUnselectedStyle(tv, selectedText, null, null, null)
    }

    /**
     * Grey counterpart of applySelectedStyle. The stroke background goes on the container when one
     * is given, otherwise on the text view, and the icon is tinted. A non-blank key that is in
     * dayMap is set to false; the time fields pass "" so dayMap is not touched.
     */
    private fun applyUnselectedStyle(
        tv: TextView,
        selectedText: String,
        llStartTime: LinearLayout?,
        viewStartTime: View?,
        ivStartTime: ImageView?
    ) {
        tv.setTextColor(
            requireActivity().resources.getColor(R.color.color_787878)
        )
        if (llStartTime == null) {
            tv.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.round_corner_with_stroke_light_gray
            )
        } else {
            llStartTime.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.round_corner_with_stroke_light_gray
            )
        }
        if (ivStartTime != null) {
            ivStartTime.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.text_color)
            )
        }
        if (selectedText.isNotBlank() && dayMap.containsKey(selectedText)) {
            dayMap[selectedText] = false
        }
    }

    /**
     * Shows a 12-hour time picker that opens at the current time. "Start" sets start's hour and
     * minute and then clears the end time, its label and request.timeSlot, so an end time must be
     * picked again after each new start. "End" builds end on start's date and rejects a time
     * earlier than the start.
     */
    private fun showTimePicker(from: String) {
        val fmt = SimpleDateFormat(timePattern)
        val now = Calendar.getInstance()
        val timePickerDialog = TimePickerDialog(
            activity,
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(timePicker: TimePicker?, hour: Int, minute: Int) {
                    if (from == "Start") {
                        start[Calendar.HOUR_OF_DAY] = hour
                        start[Calendar.MINUTE] = minute
                        startTimeMillis =
                            start.timeInMillis
                        requireView().findViewById<TextView>(R.id.tvStartTime)
                            .text = "" + fmt.format(start.time)
                        applySelectedStyle(
                            requireView().findViewById(R.id.tvStartTime),
                            "",
                            requireView().findViewById(R.id.llStartTime),
                            requireView().findViewById(R.id.viewStartTime),
                            requireView().findViewById(R.id.ivStartTime)
                        )
                        applyUnselectedStyle(
                            requireView().findViewById(R.id.tvEndTime),
                            "",
                            requireView().findViewById(R.id.llEndTime),
                            requireView().findViewById(R.id.viewEndTime),
                            requireView().findViewById(R.id.iv_endTime)
                        )
                        endTimeMillis = 0
                        requireView().findViewById<TextView>(R.id.tvEndTime)
                            .text = getString(R.string.to_time)
                        request.timeSlot = ""
                        onDismiss()
                    } else if (from == "End") {
                        // Copying start's instant first means only the time of day differs. Start
                        // 10:00 with end 09:00 then compares start > end and shows the toast;
                        // 10:00 with 10:00 is accepted.
                        end.timeInMillis = start.timeInMillis
                        end[Calendar.HOUR_OF_DAY] = hour
                        end[Calendar.MINUTE] = minute
                        endTimeMillis = end.timeInMillis
                        if (start > end) {
                            AppUtils.getInstance().showToast(
                                "End time should be greater than start time",
                                activity
                            )
                            return
                        }
                        requireView().findViewById<TextView>(R.id.tvEndTime)
                            .text = "" + fmt.format(end.time)
                        applySelectedStyle(
                            requireView().findViewById(R.id.tvEndTime),
                            "",
                            requireView().findViewById(R.id.llEndTime),
                            requireView().findViewById(R.id.viewEndTime),
                            requireView().findViewById(R.id.iv_endTime)
                        )
                        val startTime = timeFormatter.format(start.time)
                        val endTime = timeFormatter.format(end.time)
                        // For example, a 09:00 start and a 17:30 end give "09:00 - 17:30".
                        request.timeSlot = "$startTime - $endTime"
                        onDismiss()
                    }
                }
            },
            now[Calendar.HOUR_OF_DAY],
            now[Calendar.MINUTE],
            false
        )
        timePickerDialog.show()
    }

    /**
     * Checks the fields in a fixed order and keeps only the first failure's message: days, end
     * date, start date, time slot, then company. request.visitorInfo is assigned by the notifyGate
     * click just before this is called.
     */
    private fun validateForm(): Boolean {
        var message = ""
        var validate = true
        if (TextUtils.isEmpty(request.days)) {
            message = getString(R.string.select_days)
            validate = false
        } else if (TextUtils.isEmpty(request.endDate)) {
            message = getString(R.string.select_date)
            validate = false
        } else if (TextUtils.isEmpty(request.startDate)) {
            message = getString(R.string.select_end_end)
            validate = false
        } else if (TextUtils.isEmpty(request.timeSlot)) {
            message = getString(R.string.select_when_to_allow_entry)
            validate = false
        } else if (TextUtils.isEmpty(request.visitorInfo!!.company)) {
            message = getString(R.string.select_delivering_company)
            validate = false
        }
        AppUtils.getInstance().showToast(message, activity)
        return validate
    }

    /**
     * Called after nearly every change. It rebuilds request.days in dayMap's alphabetical order,
     * joined with ", " (for example "Mon, Wed"). selectedCompany is updated only when the adapter
     * has a selection; otherwise the previous value is kept.
     */
    override fun onDismiss() {
        val selectedDays = LinkedHashMap<String, Boolean>()
        for ((key, value) in dayMap) {
            if (value) {
                selectedDays[key] = value
            }
        }
        request.days = selectedDays.keys.joinToString { it.toString() }
        val notifyGateRemoteConfig: NotifyGateRemoteConfig?
        if (adapter != null) {
            val selectedPosition = adapter!!.selectedPosition
            if (selectedPosition != -1) {
                notifyGateRemoteConfig =
                    listItems[selectedPosition] as NotifyGateRemoteConfig
                selectedCompany = notifyGateRemoteConfig.displayName
            }
        }
        // A missing date range or company forces the gray button, whatever the other fields hold.
        if (TextUtils.isEmpty(dateRangeText) || TextUtils.isEmpty(
                selectedCompany
            )
        ) {
            requireView().findViewById<Button>(R.id.notifyGate).background =
                AppUtils.getInstance().createRoundedDrawable(context, R.color.color_C4C4C4)
            return
        }
        // After this loop, size equals the number of selected days.
        var size = 0
        val visitorSelectedDays = LinkedHashMap<String, Boolean>()
        for ((key, value) in dayMap) {
            if (value) {
                visitorSelectedDays[key] = value
                size = visitorSelectedDays.size
            }
        }
        // The button turns green in two cases, both needing at least one day: both times are set
        // with any-time unchecked, or any-time is checked and a slot exists. Every other
        // combination is gray. Only the colour changes here; the click itself is always handled.
        if (size > 0) {
            val cbAnyTime = requireView().findViewById<CheckBox>(R.id.cbAnyTime)
            if (cbAnyTime.isChecked || startTimeMillis == 0L || endTimeMillis == 0L) {
                if (cbAnyTime.isChecked && !TextUtils.isEmpty(request.timeSlot)) {
                    requireView().findViewById<Button>(R.id.notifyGate).background =
                        AppUtils.getInstance().createRoundedDrawable(context, R.color.button_green)
                } else {
                    requireView().findViewById<Button>(R.id.notifyGate).background =
                        AppUtils.getInstance().createRoundedDrawable(context, R.color.color_C4C4C4)
                }
            } else {
                requireView().findViewById<Button>(R.id.notifyGate).background =
                    AppUtils.getInstance().createRoundedDrawable(context, R.color.button_green)
            }
        } else {
            requireView().findViewById<Button>(R.id.notifyGate).background =
                AppUtils.getInstance().createRoundedDrawable(context, R.color.color_C4C4C4)
        }
    }

    /**
     * Day and date chips have no container or icon, so the text view itself gets the green style.
     */
    fun selectDayView(tv: TextView, key: String) {
        applySelectedStyle(tv, key, null, null, null)
    }

    /**
     * Green style. The stroke background goes on the container when one is given, otherwise on the
     * text view, and the icon is tinted green. A non-blank key that is in dayMap is marked true;
     * this is how day toggles record a selection.
     */
    fun applySelectedStyle(
        tv: TextView,
        key: String,
        llStartTime: LinearLayout?,
        viewStartTime: View?,
        ivStartTime: ImageView?
    ) {
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.button_green))
        if (llStartTime == null) {
            tv.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.rounded_corner_with_green_stroke
            )
        } else {
            llStartTime.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.rounded_corner_with_green_stroke
            )
        }
        if (ivStartTime != null) {
            ivStartTime.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.button_green)
            )
        }
        if (key.isNotBlank() && dayMap.containsKey(key)) {
            dayMap[key] = true
        }
    }

    /**
     * Handles two returns, told apart by resultCode only. RESULT_CANCELED with data carries the
     * company picked in the search screen. Result code 100 carries the start and end of a picked
     * date range in milliseconds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            val company = data.getParcelableExtra<Parcelable>("bundleTitleKey")
            val notifyGateConfig = company as NotifyGateRemoteConfig
            AppUtils.getInstance()
                .logAnalyticsEvent("NotifyGate", "SelectSuggestedCabs", HashMap<String, Any>())
            var selectedPosition = -1
            var cabCompanySet = false
            // The picked company is appended only when no entry has exactly its display name. Its
            // position is then the last exact match, and the free-text input is shown only for
            // "Others", compared case-insensitively.
            for (item in listItems) {
                if ((item as NotifyGateRemoteConfig).displayName == notifyGateConfig.displayName) {
                    cabCompanySet = true
                }
            }
            if (!cabCompanySet) {
                listItems.add(notifyGateConfig)
            }
            for (i in listItems.indices) {
                val key = listItems[i] as NotifyGateRemoteConfig
                if (key.displayName == notifyGateConfig.displayName) {
                    if ("Others".equals(key.displayName, true)) {
                        requireView().findViewById<TextInputLayout>(R.id.otherWrapper)
                            .setVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<TextInputLayout>(R.id.otherWrapper)
                            .setVisibility(View.GONE)
                    }
                    selectedPosition = i
                }
            }
            adapter!!.selectedPosition = selectedPosition
            adapter!!.notifyDataSetChanged()
            val recyclerView =
                requireView().findViewById<RecyclerView>(R.id.horizontal_recycler_view)
            recyclerView.scrollToPosition(selectedPosition)
            recyclerView.smoothScrollToPosition(selectedPosition)
            onDismiss()
        } else if (resultCode == 100 && data != null) {
            val startDate = data.getLongExtra("START_DATE_RANGE", 0)
            val endDate = data.getLongExtra("END_DATE_RANGE", 0)
            // The label uses df's day pattern, while the request dates below use formatter. Both
            // 15 and 30 chips are unstyled, so only Pick-a-date looks selected.
            dateRangeText = "" + Editable.Factory.getInstance().newEditable(
                df.format(startDate)
            ) + " - " + Editable.Factory.getInstance().newEditable(df.format(endDate))
            requireView().findViewById<TextView>(R.id.tvPickADate)
                .text = dateRangeText
            selectDayView(
                requireView().findViewById(R.id.tvPickADate),
                ""
            )
            styleDayUnselected(requireView().findViewById(R.id.tv15Days), "")
            styleDayUnselected(requireView().findViewById(R.id.tv30Days), "")
            request.startDate = formatter.format(startDate)
            request.endDate = formatter.format(endDate)
        }
    }

    /**
     * Checking the box grays both time fields, disables their clicks and sets the full-day slot.
     * startTimeMillis and endTimeMillis are kept, so unchecking can bring them back. For example,
     * stored times 08:00 and 20:00 restore "08:00 - 20:00"; if either is 0 the slot is cleared and
     * both fields turn gray.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            applyUnselectedStyle(
                requireView().findViewById(R.id.tvStartTime),
                "",
                requireView().findViewById(R.id.llStartTime),
                requireView().findViewById(R.id.viewStartTime),
                requireView().findViewById(R.id.ivStartTime)
            )
            applyUnselectedStyle(
                requireView().findViewById(R.id.tvEndTime),
                "",
                requireView().findViewById(R.id.llEndTime),
                requireView().findViewById(R.id.viewEndTime),
                requireView().findViewById(R.id.iv_endTime)
            )
            requireView().findViewById<TextView>(R.id.tvStartTime)
                .setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.tvEndTime)
                .setOnClickListener(null)
            request.timeSlot = "00:00 - 23:59"
            onDismiss()
        } else {
            requireView().findViewById<TextView>(R.id.tvStartTime)
                .setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvEndTime)
                .setOnClickListener(this)
            if (startTimeMillis == 0L || endTimeMillis == 0L) {
                request.timeSlot = ""
                applyUnselectedStyle(
                    requireView().findViewById(R.id.tvStartTime),
                    "",
                    requireView().findViewById(R.id.llStartTime),
                    requireView().findViewById(R.id.viewStartTime),
                    requireView().findViewById(R.id.ivStartTime)
                )
                applyUnselectedStyle(
                    requireView().findViewById(R.id.tvEndTime),
                    "",
                    requireView().findViewById(R.id.llEndTime),
                    requireView().findViewById(R.id.viewEndTime),
                    requireView().findViewById(R.id.iv_endTime)
                )
            } else {
                applySelectedStyle(
                    requireView().findViewById(R.id.tvStartTime),
                    "",
                    requireView().findViewById(R.id.llStartTime),
                    requireView().findViewById(R.id.viewStartTime),
                    requireView().findViewById(R.id.ivStartTime)
                )
                applySelectedStyle(
                    requireView().findViewById(R.id.tvEndTime),
                    "",
                    requireView().findViewById(R.id.llEndTime),
                    requireView().findViewById(R.id.viewEndTime),
                    requireView().findViewById(R.id.iv_endTime)
                )
                request.timeSlot = "" + timeFormatter.format(startTimeMillis) + " - " + timeFormatter.format(
                    endTimeMillis
                )
            }
        }
    }

    /**
     * The 15 and 30 chips set dateRangeText to a marker ("15" or "30") and a range from today to
     * today plus 15 or 30 days. Each day chip flips its dayMap entry through the style helpers.
     * The end time cannot be picked before a start time exists.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv15Days -> {
                dateRangeText = "15"
                styleDayUnselected(
                    requireView().findViewById(R.id.tvPickADate),
                    ""
                )
                selectDayView(
                    requireView().findViewById(R.id.tv15Days),
                    ""
                )
                styleDayUnselected(
                    requireView().findViewById(R.id.tv30Days),
                    ""
                )
                request.startDate = defaultStartDate
                request.endDate = endDate15
                onDismiss()
            }
            R.id.tv30Days -> {
                dateRangeText = "30"
                styleDayUnselected(
                    requireView().findViewById(R.id.tvPickADate),
                    ""
                )
                styleDayUnselected(
                    requireView().findViewById(R.id.tv15Days),
                    ""
                )
                selectDayView(
                    requireView().findViewById(R.id.tv30Days),
                    ""
                )
                request.startDate = defaultStartDate
                request.endDate = endDate30
                onDismiss()
            }
            // Request code 100. The returned range is handled in onActivityResult, which checks
            // for result code 100.
            R.id.tvPickADate -> {
                val intent = Intent(context, DateRangePickerActivity::class.java)
                intent.putExtra("FROM", "EXPECTED")
                startActivityForResult(intent, 100)
            }
            R.id.tvMonday -> {
                if (!dayMap["Mon"]!!) {
                    selectDayView(requireView().findViewById(R.id.tvMonday), "Mon")
                } else {
                    styleDayUnselected(requireView().findViewById(R.id.tvMonday), "Mon")
                }
                onDismiss()
            }
            R.id.tvTuesday -> {
                if (!dayMap["Tue"]!!) {
                    selectDayView(requireView().findViewById(R.id.tvTuesday), "Tue")
                } else {
                    styleDayUnselected(requireView().findViewById(R.id.tvTuesday), "Tue")
                }
                onDismiss()
            }
            R.id.tvWednesday -> {
                if (!dayMap["Wed"]!!) {
                    selectDayView(requireView().findViewById(R.id.tvWednesday), "Wed")
                } else {
                    styleDayUnselected(requireView().findViewById(R.id.tvWednesday), "Wed")
                }
                onDismiss()
            }
            R.id.tvThur -> {
                if (!dayMap["Thur"]!!) {
                    selectDayView(requireView().findViewById(R.id.tvThur), "Thur")
                } else {
                    styleDayUnselected(requireView().findViewById(R.id.tvThur), "Thur")
                }
                onDismiss()
            }
            R.id.tvFriday -> {
                if (!dayMap["Fri"]!!) {
                    selectDayView(requireView().findViewById(R.id.tvFriday), "Fri")
                } else {
                    styleDayUnselected(requireView().findViewById(R.id.tvFriday), "Fri")
                }
                onDismiss()
            }
            R.id.tvSat -> {
                if (!dayMap["Sat"]!!) {
                    selectDayView(requireView().findViewById(R.id.tvSat), "Sat")
                } else {
                    styleDayUnselected(requireView().findViewById(R.id.tvSat), "Sat")
                }
                onDismiss()
            }
            R.id.tvSun -> {
                if (!dayMap["Sun"]!!) {
                    selectDayView(requireView().findViewById(R.id.tvSun), "Sun")
                } else {
                    styleDayUnselected(requireView().findViewById(R.id.tvSun), "Sun")
                }
                onDismiss()
            }
            R.id.tvStartTime -> showTimePicker("Start")
            R.id.tvEndTime -> if (startTimeMillis != 0L) {
                showTimePicker("End")
            } else {
                AppUtils.getInstance().showToast(
                    getString(R.string.select_start_time_first), activity
                )
            }
            // Opens the company search unless in edit mode. The current selection is passed as
            // "ITEM" when one exists, and the pick comes back through onActivityResult.
            R.id.linearLayout -> {
                if (isEditMode) {
                    AppUtils.getInstance().showToast(
                        getString(R.string.cannot_select_other_company),
                        context
                    )
                } else {
                    val notifySearchIntent = Intent(context, NotifyGateSearchActivity::class.java)
                    notifySearchIntent.putExtra("bundleTitleKey", visitorType)
                    if (adapter!!.selectedPosition != -1) {
                        val remoteConfig =
                            listItems[adapter!!.selectedPosition] as NotifyGateRemoteConfig
                        notifySearchIntent.putExtra("ITEM", remoteConfig)
                    }
                    startActivityForResult(notifySearchIntent, 0)
                }
            }
            // Completes the request from AppUtils (apartment, society, person) and from the form.
            // Any-time forces the full-day slot, pickup is sent as the string "true" or "false",
            // and the company comes from the adapter's selection. The request is sent only if
            // validateForm passes, and completion comes back through onResult.
            R.id.notifyGate -> {
                val apartment = AppUtils.getInstance().selectedApartment
                request.apartmentId = apartment.id
                request.societyId = AppUtils.getInstance().getSocietyId(activity)
                request.visitorType = visitorType
                request.personId = AppUtils.getInstance().getPersonId(activity)
                val selectedPosition = adapter!!.selectedPosition
                if (requireView().findViewById<CheckBox>(R.id.cbAnyTime).isChecked) {
                    request.timeSlot = "00:00 - 23:59"
                }
                val visitorInfo = VisitorInfoNotify()
                if (requireView().findViewById<CheckBox>(R.id.checkboxCollect).isChecked) {
                    visitorInfo.pickup = "true"
                } else {
                    visitorInfo.pickup = "false"
                }
                if (selectedPosition != -1) {
                    val config = listItems[selectedPosition] as NotifyGateRemoteConfig
                    visitorInfo.company = config.displayName
                }
                request.visitorInfo = visitorInfo
                if (validateForm()) {
                    val apiService = ApiService(activity, this, "create")
                    apiService.createNotifyFrequent(
                        activity?.supportFragmentManager, request,
                        isEditMode, visitorId
                    )
                }
            }
        }
    }

    /**
     * Inflates the form layout; all field setup happens later, in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifygate_frequent, container, false)
    }

    /**
     * df and the three default dates must be set before readArguments, because initForm copies
     * defaultStartDate and endDate15 into the request. DateUtils.addDays returns a new Date, so
     * currentDate stays today for both offsets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        df = SimpleDateFormat(dayPattern)
        try {
            val currentDate = Date()
            defaultStartDate = formatter.format(currentDate)
            endDate15 = formatter.format(DateUtils.addDays(currentDate, 15))
            endDate30 = formatter.format(DateUtils.addDays(currentDate, 30))
        } catch (e: Exception) {
            Logger.logException(e)
        }
        readArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Ignores the result value and tag. In edit mode it returns result code 300 to the calling
     * activity and finishes it. Otherwise it opens VisitorsActivity with "bundleTitleKey" set to
     * true and finishes the current activity.
     */
    override fun onResult(result: Any?, tag: String?) {
        if (isEditMode) {
            requireActivity().setResult(300)
            requireActivity().finish()
        } else {
            val intent = Intent(activity, VisitorsActivity::class.java)
            intent.putExtra("bundleTitleKey", true)
            startActivity(intent)
            requireActivity().finish()
        }
    }
}
