/*
 * Shows a paged list of RFID usage entries for one vehicle, whose id and number arrive as intent
 * extras, with optional from and to date filters. fetchEntries builds a GET request from the
 * current page, size and date bounds, and passes this activity as its ResponseCallback, so
 * onSuccess or onError receive the result. Reaching the end of the list calls loadNextPage.
 * Picking a date instead resets page to 1 and clears isEndReached, so the list is rebuilt from the
 * first page.
 */
package com.app.nobrokerhood.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.VehicleLogAdapter
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.models.RfidListModel
import com.app.nobrokerhood.models.VehicleLogModel
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.AppUtils


import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class VehicleLogsActivity : AppCompatActivity(), ResponseCallback<VehicleLogModel> {
    /**
     * True from fetchEntries until onSuccess or onError, so the scroll listener doesn't start a
     * second page request while one is pending.
     */
    var isLoading = false
        private set
    /**
     * Set once a page comes back empty; after that, the scroll listener stops paging until a new
     * date filter clears it.
     */
    var isEndReached = false
        private set

    /**
     * Epoch milliseconds, where 0 means no bound; startDate is a picked day at 00:00 and endDate a
     * picked day at 23:59.
     */
    var startDate: Long = 0
    var endDate: Long = 0

    private var vehicleId: String = ""
    private var vehicleNumber: String = ""
    /**
     * Backing list shared with the adapter; onSuccess changes it in place and notifies the
     * adapter, so it must stay the same instance.
     */
    private val rfidUsageList = ArrayList<RfidListModel>()
    private val pageSize = 10
    /**
     * One-based page number sent to the server; loadNextPage increments it and onError takes it
     * back after a later page fails.
     */
    var page = 1
    lateinit var adapter: VehicleLogAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_logs)
        adapter = VehicleLogAdapter(this,rfidUsageList)
        if (intent != null && intent.hasExtra(KEY_VEHICLE_ID)) {
            vehicleId = intent.getStringExtra(KEY_VEHICLE_ID)
        }
        if (intent != null && intent.hasExtra(KEY_VEHICLE_NUMBER)) {
            vehicleNumber = intent.getStringExtra(KEY_VEHICLE_NUMBER)
        }
        setupDateFilters()
        val layoutManager = LinearLayoutManager(this)
        rv_vehicle_log.layoutManager = layoutManager
        rv_vehicle_log.adapter = adapter
        fetchEntries()
        val actionBarView = findViewById<View>(R.id.action_bar_view)
        val titleTextView = actionBarView.findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = vehicleNumber
        val backImageView = actionBarView.findViewById<ImageView>(R.id.back_image_view)
        backImageView.setOnClickListener { finish() }
        rv_vehicle_log.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The end-of-list check runs only when the scroll state changes, not on every scrolled
            // frame, since onScrolled below adds nothing.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(rv_vehicle_log, newState)

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // Request the next page once the end of the list is visible
                if (!isLoading && !isEndReached) {
                    // Example: with 10 items loaded, first visible position 4 and 6 items on
                    // screen, 4 + 6 >= 10, so the next page loads; a first position of -1,
                    // reported when nothing is laid out, is excluded.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0)
                        loadNextPage()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun setupDateFilters() {
        rl_from_date.setOnClickListener {
            val calendar : Calendar = Calendar.getInstance()
            if (startDate != 0L)
                calendar.timeInMillis = startDate
            val year: Int = calendar.get(Calendar.YEAR)
            val month: Int = calendar.get(Calendar.MONTH)
            val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

            val listener: DatePickerDialog.OnDateSetListener =
                object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                    val cal = Calendar.getInstance()
                    val sdf = SimpleDateFormat("MMM")
                    // month is zero-based as the picker reports it, so 2 formats as Mar through
                    // the MMM pattern in an English locale.
                    cal.set(Calendar.DATE, dayOfMonth)
                    cal.set(Calendar.MONTH, month)
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.HOUR_OF_DAY, 0)
                    cal.set(Calendar.MINUTE, 0)

                    // A from date later than a set to date is dropped without any message, leaving
                    // the filter and the list unchanged.
                    if (cal.timeInMillis > endDate && endDate != 0L)
                        return

                    startDate = cal.getTimeInMillis()
                    val stringDate: String = sdf.format(cal.getTime())
                    val actionBarView = findViewById<View>(R.id.action_bar_view)
                    val tv_from_date: TextView = actionBarView.findViewById(R.id.tv_from_date)
                    tv_from_date.setText("$dayOfMonth $stringDate $year")
                    // A new range restarts paging from page 1, which onSuccess treats as the
                    // signal to clear the old rows.
                    page = 1
                    isEndReached = false
                    fetchEntries()

                }
            };

            val dialog = DatePickerDialog(
                this, listener, year, month, day
            )
            dialog.datePicker.maxDate = Date().time
            dialog.show()
        }

        rl_to_date.setOnClickListener {
            val calendar : Calendar = Calendar.getInstance()
            if (endDate != 0L)
                calendar.timeInMillis = endDate
            val year: Int = calendar.get(Calendar.YEAR)
            val month: Int = calendar.get(Calendar.MONTH)
            val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

            val listener: DatePickerDialog.OnDateSetListener =
                object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker, year: Int, month: Int, dayOfMonth: Int
                ) {
                    val cal = Calendar.getInstance()
                    val sdf = SimpleDateFormat("MMM")
                    cal.set(Calendar.DATE, dayOfMonth)
                    cal.set(Calendar.MONTH, month)
                    cal.set(Calendar.YEAR, year)
                    // The to bound runs to 23:59 of the picked day, so entries logged that evening
                    // still match.
                    cal.set(Calendar.HOUR_OF_DAY, 23)
                    cal.set(Calendar.MINUTE, 59)

                    // A to date earlier than a set from date is dropped silently, like the reverse
                    // case in the from picker.
                    if (cal.timeInMillis < startDate && startDate != 0L)
                        return

                    endDate = cal.getTimeInMillis()
                    val stringDate: String = sdf.format(cal.getTime())

                    val actionBarView = findViewById<View>(R.id.action_bar_view)
                    val tvToDate = actionBarView.findViewById<TextView>(R.id.tv_to_date)
                    tvToDate.setText("$dayOfMonth $stringDate $year")
                    page = 1
                    isEndReached = false
                    fetchEntries()
                }
            };

            val dialog = DatePickerDialog(
                this, listener, year, month, day
            )
            dialog.datePicker.maxDate = Date().time
            dialog.show()
        }
    }

    fun fetchEntries() {
        isLoading = true
        val queryParams = hashMapOf<String, String>()
        queryParams["page"] = "$page"
        queryParams["size"] = ""+pageSize
        // With only a from date, endDate defaults to now; a set to date then overwrites that
        // value, so the later assignment wins.
        if (startDate != 0L) {
            queryParams["startDate"] = startDate.toString()
            queryParams["endDate"] = System.currentTimeMillis().toString()
        }
        if (endDate != 0L) {
            queryParams["endDate"] = endDate.toString()
        }
        // The URL is the entries path for vehicleId, with the map appended as a query string
        // carrying page, size and any date bounds.
        val request = ApiRequest(
            ApiUrls.VEHICLE_URL + vehicleId + "/entries?" + AppUtils.getInstance().toQueryString(queryParams),
            null,
            Request.Method.GET,
            this,
            VehicleLogModel::class.java
        )
        request.execute("Loading", this.supportFragmentManager)
    }

    override fun onSuccess( model: VehicleLogModel?) {
        isLoading = false
        // A null model, data or list skips the merge, leaving the rows and isEndReached as they
        // were, but the empty-state check below still runs.
        model?.data?.rfidUsageAuditList?.let {
            // Page 1 replaces the rows, so a new date range doesn't mix with old entries; later
            // pages append.
            if (page == 1) {
                this.rfidUsageList.clear()
            }
            this.rfidUsageList.addAll(it)
            adapter.notifyDataSetChanged()
            // Only an empty page ends paging; a page shorter than pageSize still lets the next
            // scroll request one more page.
            if (it.size == 0) {
                isEndReached = true
            }
        }
        if (rfidUsageList.size == 0) {
            errorImageView.visibility = View.VISIBLE
            errorTextView.visibility = View.VISIBLE
            // With no filter set, the message says the vehicle has no log at all; with a filter,
            // it says nothing matched.
            if (endDate == 0L && startDate == 0L) {
                errorTextView.text = "No Vehicle Log"
                errorImageView.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.vehicle_log_error)
                )
            }else {
                errorTextView.text = "Result not found"
                errorImageView.setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.vehicle_log_error_filter)
                )
            }
        }else {
            errorImageView.visibility = View.GONE
            errorTextView.visibility = View.GONE
        }
    }

    /**
     * The loading flag is reset and a failed next page is rolled back, so the next scroll retries
     * it.
     */
    override fun onError(error: VolleyError?) {
        isLoading = false
        if (page > 1) {
            page--
        }
    }

    /**
     * Called from the scroll listener; if the fetch fails, onError undoes this increment.
     */
    fun loadNextPage() {
        page++
        fetchEntries()
    }

    companion object {
        /**
         * Puts the vehicle id and number under the keys that onCreate reads; the number becomes
         * the toolbar title.
         */
        fun start(activity: ScreenshotFeedbackActivity, vehicleId: String, vehicleNumber: String) {
            val intent = Intent(activity, VehicleLogsActivity::class.java)
            intent.putExtra(KEY_VEHICLE_ID, vehicleId)
            intent.putExtra(KEY_VEHICLE_NUMBER, vehicleNumber)
            activity.startActivity(intent)
        }

        val KEY_VEHICLE_ID = "vehicleId"
        val KEY_VEHICLE_NUMBER = "vehicleNumber"
    }
}

// View lookups for activity_vehicle_logs (in place of the Kotlin Android Extensions' synthetic properties)
private val VehicleLogsActivity.rv_vehicle_log get() = findViewById<RecyclerView>(R.id.rv_vehicle_log)
/**
 * Each access calls findViewById again, so these lookups repeat on every use instead of being
 * cached.
 */
private val VehicleLogsActivity.rl_from_date get() = findViewById<View>(R.id.rl_from_date)
private val VehicleLogsActivity.rl_to_date get() = findViewById<View>(R.id.rl_to_date)
private val VehicleLogsActivity.errorImageView get() = findViewById<ImageView>(R.id.errorImageView)
private val VehicleLogsActivity.errorTextView get() = findViewById<TextView>(R.id.errorTextView)
