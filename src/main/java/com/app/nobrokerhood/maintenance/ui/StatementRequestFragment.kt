/*
 * Lets the user pick a start and end date for an account statement and submits them to the
 * statement-request endpoint. Each date field opens a DatePickerFragment whose result
 * StatementDateListener turns into a display label and an API string. The callback stores the API
 * string, turns the field green and checks again whether the generate button can be highlighted.
 * Whether a date is set is judged from the label text against the placeholder, not from the stored
 * strings. A successful reply pops this screen and tells any ClubPaymentFragment left in the
 * fragment manager to show its confirmation; failures show a toast.
 */
package com.app.nobrokerhood.maintenance.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.R
import com.app.doorcore.activities.DoorBaseActivity
import com.app.nobrokerhood.callbacks.DatePickerListener
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.fragments.DatePickerFragment
import com.app.nobrokerhood.models.Response
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.DoorUtilities
import com.app.nobrokerhood.utilities.AppUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class StatementRequestFragment: Fragment(), View.OnClickListener, ResponseCallback<Response> {
    private lateinit var rootView: View
    /**
     * startDate and endDate hold the MM/dd/yyyy strings set by the picker callbacks. They start
     * empty and are sent only once both labels have left the placeholder text.
     */
    private var startDate = ""
    private var endDate = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_club_payment_statement_date_picker, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView.findViewById<View>(R.id.startDateView).setOnClickListener(this)
        rootView.findViewById<View>(R.id.endDateView).setOnClickListener(this)
        rootView.findViewById<View>(R.id.generateNowView).setOnClickListener(this)
        rootView.findViewById<View>(R.id.action_bar_view).findViewById<TextView>(R.id.title_text_view).text = "Statement Request"
        rootView.findViewById<View>(R.id.action_bar_view).findViewById<RelativeLayout>(R.id.rl_history).visibility = View.GONE
        rootView.findViewById<View>(R.id.action_bar_view).findViewById<ImageView>(R.id.back_image_view).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            rootView.findViewById<View>(R.id.startDateView).id -> {
                showDatePicker(object :DateSelectedListener {
                    override fun onDateSelected(displayDate: String?, date: String) {
                        rootView.findViewById<TextView>(R.id.startDateTextView).text = displayDate
                        startDate = date
                        highlightStartDate()
                        highlightPayNowButton()
                    }
                })

            }
            rootView.findViewById<View>(R.id.endDateView).id -> {
                showDatePicker(object :DateSelectedListener {
                    override fun onDateSelected(displayDate: String?, date: String) {
                        rootView.findViewById<TextView>(R.id.endDateTextView).text = displayDate
                        endDate = date
                        highlightEndDate()
                        highlightPayNowButton()
                    }
                })
            }
            rootView.findViewById<View>(R.id.generateNowView).id -> {
                // When the dates are not both set, the start label is checked first, so with both
                // missing only the start-date message appears.
                if(areDatesSelected()) {
                    requestStatement()
                } else if(rootView.findViewById<TextView>(R.id.startDateTextView).text == "Pick a date") {
                    AppUtils.getInstance().showToast("Start date is required", activity)
                } else {
                    AppUtils.getInstance().showToast("End date is required", activity)
                }
            }
            // The host is cast to MaintenanceActivity, so back from this screen goes through that
            // activity's onBackPressed.
            rootView.findViewById<View>(R.id.action_bar_view).findViewById<ImageView>(R.id.back_image_view).id -> {
                (activity as MaintenanceActivity).onBackPressed()
            }
        }
    }
    /**
     * Only switches the start field to green. Nothing in this class resets it, so once a date is
     * chosen the field stays highlighted even if another date is picked later.
     */
    private fun highlightStartDate(){
        rootView.findViewById<View>(R.id.startDateView).background =
            resources.getDrawable(R.drawable.rounded_corner_with_green_stroke)
        rootView.findViewById<ImageView>(R.id.startDateImageView)
            .setColorFilter(resources.getColor(R.color.green))
        rootView.findViewById<TextView>(R.id.startDateTextView)
            .setTextColor(resources.getColor(R.color.green))
    }

    private fun highlightEndDate(){
        rootView.findViewById<View>(R.id.endDateView).background =
            resources.getDrawable(R.drawable.rounded_corner_with_green_stroke)
        rootView.findViewById<ImageView>(R.id.endDateImageView)
            .setColorFilter(resources.getColor(R.color.green))
        rootView.findViewById<TextView>(R.id.endDateTextView)
            .setTextColor(resources.getColor(R.color.green))
    }

    /**
     * Each tap creates a new DatePickerFragment on the host activity's support fragment manager.
     * Its result is adapted by StatementDateListener and handed to the caller's listener, which
     * updates the matching label and field.
     */
    private fun showDatePicker(listener: DateSelectedListener) {
        val datePickerFragment = DatePickerFragment()
        datePickerFragment.minDate = 1
        // maxDate is given the current time in milliseconds.
        datePickerFragment.maxDate = Date().time
        datePickerFragment.setDateSetListener(StatementDateListener(listener))
        datePickerFragment.show((context as DoorBaseActivity).supportFragmentManager, "DatePickerFragment")
    }

    // Both date labels still showing the placeholder text means nothing was picked yet
    private fun areDatesSelected(): Boolean {
        return rootView.findViewById<TextView>(R.id.startDateTextView).text != "Pick a date" &&
                rootView.findViewById<TextView>(R.id.endDateTextView).text != "Pick a date"
    }

    /**
     * Called after each pick. It does nothing until both labels hold dates, and nothing here turns
     * the button back to its plain look.
     */
    private fun highlightPayNowButton() {
        if(areDatesSelected()) {
            rootView.findViewById<TextView>(R.id.payNowTextView).background =
                resources.getDrawable(R.drawable.green_button)
            rootView.findViewById<TextView>(R.id.payNowTextView)
                .setTextColor(resources.getColor(R.color.white))
        }
    }

    /**
     * Builds the POST body with keys in a fixed insertion order. fromDate and toDate are the
     * MM/dd/yyyy strings, and this fragment is passed as the callback, so onSuccess or onError
     * handles the reply shown under the loader.
     */
    private fun requestStatement() {
        val params = LinkedHashMap<String, String>()
        params["societyId"] = AppUtils.getInstance().getSocietyId(activity)
        params["apartmentId"] = AppUtils.getInstance().selectedApartment.id
        params["fromDate"] = startDate
        params["toDate"] = endDate
        DoorUtilities.getInstance().handleRequestParams(params)

        ApiRequest(ApiUrls.statementRequest, params, Request.Method.POST, this, Response::class.java).executeWithLoader("Loading..", fragmentManager)
    }

    /**
     * Formats one Calendar instant twice: dd MMM, yyyy for the label and MM/dd/yyyy for the API,
     * so day 5 shows as 05 in both strings. Calendar.set reads month as zero-based, and the time
     * of day from getInstance is kept. The month name follows the default locale.
     */
    class StatementDateListener(private val dateSelectedListener: DateSelectedListener): DatePickerListener {
        override fun onDateSet(day: Int, month: Int, year: Int) {
            val calendar = Calendar.getInstance()
            calendar.set(year, month, day)
            val inputFormat = SimpleDateFormat("dd MMM, yyyy")
            val formatForApi = SimpleDateFormat("MM/dd/yyyy")
            val date = inputFormat.format(calendar.time)
            val apiDate = formatForApi.format(calendar.time)
            dateSelectedListener.onDateSelected(date, apiDate)
        }
    }

    /**
     * Receives the human-readable label text and the API-format string for the same picked day.
     */
    interface DateSelectedListener {
        fun onDateSelected(displayDate: String?, date: String)
    }

    /**
     * A response with sts equal to 1 counts as success. Otherwise a non-empty server msg is
     * toasted, falling back to the generic string when msg is null or empty or the response itself
     * is null.
     */
    override fun onSuccess(response: Response?) {
        if(response != null && response.sts == 1) {
            // This screen is popped first: the payment screen it replaced is back among the
            // manager's fragments then, and the confirmation appears on it.
            val manager = fragmentManager!!
            (activity as MaintenanceActivity).onBackPressed()
            for (fragment in manager.fragments) {
                if (fragment is ClubPaymentFragment) {
                    fragment.showStatementRequested()
                }
            }
        } else if(response?.msg != null && response.msg.isNotEmpty())
            AppUtils.getInstance().showToast(response.msg, activity)
        else
            AppUtils.getInstance().showToast(resources.getString(R.string.something_went_wrong), activity)
    }

    /**
     * Any network or parse failure gets the same generic toast and leaves the chosen dates in
     * place for another try.
     */
    override fun onError(error: VolleyError?) {
        AppUtils.getInstance().showToast(resources.getString(R.string.something_went_wrong), activity)
    }
}
