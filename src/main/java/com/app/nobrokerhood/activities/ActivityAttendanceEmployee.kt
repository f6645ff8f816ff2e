/*
 * Shows one employee's monthly attendance on a Caldroid calendar, with a profile header above it.
 * onStart builds and attaches the calendar fragment, fills the header from the intent's user or
 * the stored user, and then, after a delay, hooks a layout listener onto the calendar's pager.
 * Whenever the displayed month or year differs from the last one loaded, the listener clears the
 * two date maps and calls fetchAttendance. On success, fetchAttendance turns each day's server
 * value into a background icon and refreshes the fragment. The month, year and both maps are state
 * shared between that listener and the network callback.
 */
package com.app.nobrokerhood.activities

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentTransaction
import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.R
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.models.AttendanceResponse
import com.app.nobrokerhood.models.ResidentApartment
import com.app.nobrokerhood.models.User
import com.app.nobrokerhood.models.UserDataWrapper
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.EncryptedFileStore
import com.app.nobrokerhood.utilities.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.roomorama.caldroid.CaldroidFragment
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class ActivityAttendanceEmployee : ScreenshotFeedbackActivity() {
    var calendarFragment: CaldroidFragment? = null
    val className: String = ActivityAttendanceEmployee::class.java.getName()
    /**
     * Month (1-based, as Caldroid reports it) and year of the last attendance request; the layout
     * listener compares against these so each month is fetched only once per visit.
     */
    var month = 0
    var year = 0
    /**
     * Icons keyed by midnight dates; built by fetchAttendance and handed to the fragment as day
     * backgrounds.
     */
    var dateDrawables: HashMap<Date, Drawable> = HashMap()
    private var user: User? = null
    /**
     * Raw per-day status values from the server, keyed like dateDrawables, passed to the fragment
     * as text colours for dates.
     */
    var dateStatuses: HashMap<Date, Int> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_employee)
    }

    override fun onStart() {
        super.onStart()

        val title_bar =
            findViewById<View>(R.id.action_bar_layout).findViewById<TextView>(R.id.title_text_view)
        title_bar.setText("My Attendance")


        findViewById<View>(R.id.action_bar_layout).findViewById<ImageView>(R.id.back_image_view)
            .setOnClickListener(View.OnClickListener { finish() })


        // Formatting and reparsing with a day-only pattern yields today at midnight, the same key
        // shape fetchAttendance uses.
        val dateFormat: DateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
        calendarFragment = CaldroidFragment()
        val cal: Calendar = Calendar.getInstance()

        cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        val currentMonth = cal.get(Calendar.MONTH) + 1
        val currentYear = cal.get(Calendar.YEAR)
        val dateString = dateFormat.format(cal.getTime())
        var date: Date? = null
        try {
            date = dateFormat.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val args: Bundle = Bundle()
        val map: MutableMap<Date?, Drawable> = HashMap()

        val absentDrawable = resources.getDrawable(R.drawable.ic_absent_attendance)
        map.put(date, absentDrawable)

        val presentDrawable = resources.getDrawable(R.drawable.ic_present_attendance)
        map.put(date, presentDrawable)


        calendarFragment!!.setBackgroundDrawableForDates(map)
        val dayDate = cal.time
        val sat = dayDate.date

        val monthDate = cal.time
        val dateMonth = monthDate.month

        val yearDate = cal.time
        val dateYear = yearDate.year

        val fmt: SimpleDateFormat = SimpleDateFormat("EEEE", Locale.ENGLISH)
        val day = cal.time

        fmt.format(day)


        // Caldroid's month argument is 1-based, hence the +1 above; without these the fragment
        // shows its own default month.
        args.putInt("month", currentMonth)
        args.putInt("year", currentYear)

        calendarFragment!!.setArguments(args)


        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.attendanceFrame, calendarFragment!!)
        transaction.commit()

        // Fills the profile header before the calendar listener exists, so it does not wait for
        // attendance data.
        getIntentData()
        // Resetting to 0 guarantees the first layout pass differs from any real month (1 to 12)
        // and triggers a fetch; since onStart rebuilds the fragment, returning to the screen
        // reloads the current month.
        month = 0
        year = 0
        setupCalendar()
    }

    /**
     * Reads the cached user data from the encrypted store; returns null when nothing is cached,
     * which findCurrentApartment then receives as-is.
     */
    private fun loadApartments(): MutableList<ResidentApartment>? {
        val store: EncryptedFileStore<UserDataWrapper> = EncryptedFileStore<UserDataWrapper>(
            this,
            "user_data", UserDataWrapper::class.java,
            "/db/custom"
        )

        val wrapper: UserDataWrapper? = store.cached as UserDataWrapper?
        val data = wrapper?.data

        return data?.apartments
    }

    /**
     * Any failure here, such as a null selected apartment hitting the !! below, is only logged,
     * leaving the header partly filled.
     */
    private fun populateProfile() {
        try {
            val selectedResidentApartment: ResidentApartment? =
                AppUtils.getInstance().resolveSelectedApartment()

            // A user passed in the intent takes priority; the stored user is only a fallback.
            if (null == user) {
                user = AppUtils.getInstance().getStoredUser(this)
            }
            if (user == null) {
                return
            }

            Glide.with(this).setDefaultRequestOptions(
                RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder)
                    .error(R.drawable.ic_services_profile_placeholder)
            )
                .load(user!!.person!!.photo)
                .apply(RequestOptions.circleCropTransform())
                .into(
                    findViewById<View?>(R.id.imageViewUser) as AppCompatImageView
                )

            AppUtils.getInstance().bindDefaultClickAction(
                user!!.person!!.photo,
                this, findViewById<View?>(R.id.imageViewUser) as AppCompatImageView, true
            )

            // The header reads "Department, Society" with the department trimmed; e.g. " Sales "
            // plus society "Green Park" gives "Sales, Green Park". Without a society name the
            // untrimmed department alone is shown.
            val department: String =
                if (AppUtils.getInstance().getPerson(this).department != null) AppUtils.getInstance()
                    .getPerson(this).department else ""
            var title: String? = department

            if (null != selectedResidentApartment!!.society
                && null != selectedResidentApartment.society.name
            ) {
                if (department.length > 0) {
                    title = department.trim { it <= ' ' } + ", "
                }
                title += selectedResidentApartment.society.name
            }

            (findViewById<View?>(R.id.tv_organisationName) as TextView).text = title
            val designation: String =
                if (AppUtils.getInstance().getPerson(this).designation != null) AppUtils.getInstance()
                    .getPerson(this).designation else ""
            // An empty designation hides its view instead of leaving a blank gap.
            if (!TextUtils.isEmpty(designation)) {
                (findViewById<View?>(R.id.tv_designation) as TextView).visibility = View.VISIBLE
                (findViewById<View?>(R.id.tv_designation) as TextView).setText(designation.trim { it <= ' ' })
            } else {
                (findViewById<View?>(R.id.tv_designation) as TextView).visibility = View.GONE
            }
            if (AppUtils.getInstance().getPerson(this) != null) {
                var name: String? = AppUtils.getInstance().getPerson(this).name

                // Appends the flat in the form "Name (A-101 )"; an empty name gets no suffix.
                if (!TextUtils.isEmpty(name) && null != selectedResidentApartment.apartment
                    && null != selectedResidentApartment.apartment.name
                ) {
                    name += " (" + selectedResidentApartment.apartment.name + " )"
                }
                (findViewById<View?>(R.id.tv_name) as TextView).text = name
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    private fun getIntentData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("user")) {
                user = getIntent().getParcelableExtra<User?>("user")
            }
        }
        populateProfile()
    }

    /**
     * The fragment's views exist only after the committed transaction has run; the 1000 ms delay
     * gives it time. If they are still missing, the exception is logged and no listener is
     * attached, so no attendance loads.
     */
    private fun setupCalendar() {
        Handler().postDelayed({
            try {
                calendarFragment!!.getMonthTitleTextView()
                    .setTextAppearance(this@ActivityAttendanceEmployee, R.style.roboto_medium_default)
                calendarFragment!!.refreshView()
                // Reload the attendance whenever the calendar is laid out for another month or year
                calendarFragment!!.getDateViewPager().addOnLayoutChangeListener {view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                    val calendarMonth: Int =
                        calendarFragment!!.getMonth()
                    val calendarYear: Int =
                        calendarFragment!!.getYear()
                    // Layout changes fire often, e.g. on every refreshView, so this guard keeps
                    // requests to one per newly shown month.
                    if (month != calendarMonth || year != calendarYear) {
                        month = calendarMonth
                        year = calendarYear
                        // Cleared before fetching so icons from the previous month do not carry
                        // over into the new month's refresh.
                        dateDrawables!!.clear()
                        dateStatuses!!.clear()
                        fetchAttendance(month, year)
                        Logger.error(
                            className, "month : " + calendarFragment!!.getMonth()
                                    + ", year : " + calendarFragment!!
                                .getYear()
                        )
                    }
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }, 1000)
    }

    /**
     * month is 1-based and year is four-digit, exactly as read from the fragment; both are sent to
     * the server and reused when mapping results to dates.
     */
    private fun fetchAttendance(month: Int, year: Int) {
        try {
            val callback: ResponseCallback<AttendanceResponse> = object : ResponseCallback<AttendanceResponse> {
                override fun onSuccess(response: AttendanceResponse) {
                    try {
                        // Only sts 1 is handled; any other value leaves the calendar as it was.
                        if (response.sts == 1) {
                            dateStatuses!!.clear()

                            if (response.data != null && response.data!!.size > 0) {
                                val calendar: Calendar = Calendar.getInstance()


                                // Converts the 1-based month to Calendar's 0-based field, e.g. 3
                                // becomes index 2.
                                calendar.set(Calendar.MONTH, month - 1)

                                calendar[Calendar.YEAR] = year


                                // Day 0 is the last day of the previous month, so each add() below moves to the next day of the month
                                calendar[Calendar.DAY_OF_MONTH] = 0

                                val dateList = ArrayList<Date>()

                                // Entry i-1 of the response belongs to day i; with 30 entries,
                                // days 1 to 30 are filled in order.
                                for (i in 1..response.data!!.size) {
                                    calendar.add(Calendar.DAY_OF_MONTH, 1)

                                    val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                                    // Formatting and parsing back with a day-only pattern drops
                                    // the time of day, so keys match other midnight dates even
                                    // though calendar still carries the current clock time.
                                    val date: Date = simpleDateFormat.parse(simpleDateFormat.format(calendar.time))
                                    dateStatuses!!.put(date, response.data!!.get(i - 1))
                                    // For the current month only days up to today get icons; e.g.
                                    // on the 10th, days 1 to 10 are marked and 11 onward keep only
                                    // their status. For another month in the current year,
                                    // day-of-year decides, so earlier months are fully marked and
                                    // later ones not at all; any other year is fully marked.
                                    if (calendar[Calendar.MONTH] == Calendar.getInstance().get(Calendar.MONTH) && year == Calendar.getInstance().get(Calendar.YEAR)) {

                                        Logger.error("Alex", "onSuccess: " + Calendar.getInstance()[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.MONTH])
                                        if (calendar[Calendar.DAY_OF_MONTH] <= Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                                            // A null or any non-zero value counts as present; only
                                            // 0 is absent.
                                            if (response.data!!.get(i - 1) == null || response.data!!.get(i - 1) != 0) {
                                                dateDrawables!!.put(date, resources.getDrawable(R.drawable.ic_present_attendance))
                                            } else {
                                                dateDrawables!!.put(date, resources.getDrawable(R.drawable.ic_absent_attendance))
                                            }
                                        }
                                    } else if (calendar[Calendar.DAY_OF_YEAR] <= Calendar.getInstance().get(Calendar.DAY_OF_YEAR) || year != Calendar.getInstance().get(Calendar.YEAR)) {
                                        if (response.data!!.get(i - 1) == null || response.data!!.get(i - 1) != 0) {
                                            dateDrawables!!.put(date, resources.getDrawable(R.drawable.ic_present_attendance))
                                        } else {
                                            dateDrawables!!.put(date, resources.getDrawable(R.drawable.ic_absent_attendance))
                                        }
                                    }


                                    // Today gets a filled marker instead of the regular icon
                                    if (calendar[Calendar.DAY_OF_YEAR] == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                                        if (response.data!!.get(i - 1) == null || response.data!!.get(i - 1) != 0) {
                                            // Only a value of exactly 1 swaps in the filled green
                                            // marker; other non-zero values keep the present icon.
                                            // Today is matched by day of year alone.
                                            if (response.data!!.get(i - 1) == 1) {
                                                dateDrawables!!.put(date, resources.getDrawable(R.drawable.green_filled_circle))
                                            }
                                        } else {
                                            dateDrawables!!.put(date, resources.getDrawable(R.drawable.circular_red_icon))
                                        }
                                    }
                                }


                                // The fragment gets both maps and then refreshes, so all updates
                                // must come before refreshView().
                                calendarFragment!!.setBackgroundDrawableForDates(dateDrawables)
                                // Passes the raw status integers collected above, including days
                                // after today that received no icon.
                                calendarFragment!!.setTextColorForDates(dateStatuses)
                                calendarFragment!!.setDisableDates(dateList)
                                calendarFragment!!.refreshView()
                            }
                        }
                    } catch (e: Exception) {
                        Logger.logException(e)
                    }
                }

                // Errors are only logged; the calendar keeps whatever it showed, and month and
                // year stay updated, so the same month is not retried until another month is
                // shown.
                override fun onError(error: VolleyError) {
                    Logger.logException(error)
                }
            }

            val params: MutableMap<String, String?> =
                HashMap<String, String?>()
            // The employee id always comes from the stored user, not from the user passed in the
            // intent.
            params.put(
                "employeePersonId", AppUtils.getInstance().getStoredUser(this)!!
                    .person!!.id
            )
            params.put("month", "" + month)
            params.put("year", "" + year)
            val userApartment: ResidentApartment? =
                AppUtils.getInstance().findCurrentApartment(this.loadApartments())

            // societyId is optional: it is added only when a current apartment with a society id
            // is found.
            if (null != userApartment) {
                if (null != userApartment.society
                    && null != userApartment.society.id
                ) {
                    params.put("societyId", userApartment.society.id)
                }
            }

            // The parameters become a query string appended to the attendance URL and sent as a
            // GET with no body.
            val urlParams: String = AppUtils.getInstance().toQueryString(params)
            val url: String = ApiUrls.EMPLOYEE_ATTENDANCE_URL + urlParams
            ApiRequest(
                url,
                HashMap(), Request.Method.GET, callback,
                AttendanceResponse::class.java
            ).execute()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }
}
