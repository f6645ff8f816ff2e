/*
 * Shows a paged list of ledger entries for one apartment, filtered by a date range that the user
 * picks from a dialog of preset ranges or from two date pickers. Choosing a filter sets startDate
 * and endDate, clears the paging state and calls loadLedger, which passes the range and page to
 * the presenter. The presenter reports back through the LedgerListener callbacks, which append
 * rows to ledgerAdapter and switch the shimmer, empty, error and footer views. An endless scroll
 * listener asks for the next page while the loading flag is clear and fewer entries are shown than
 * the reported total.
 */
package com.app.nobrokerhood.maintenance.ui

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.analytics.TaggedEventSink
import com.app.nobrokerhood.callbacks.DatePickerListener
import com.app.nobrokerhood.maintenance.api.LedgerApiClient
import com.app.nobrokerhood.models.LedgerDetails
import com.app.nobrokerhood.adapters3.LedgerAdapter
import com.app.nobrokerhood.adapters3.LedgerItem
import com.app.nobrokerhood.common.DefaultSchedulerProvider
import com.app.nobrokerhood.common.EndlessScrollListener
import com.app.nobrokerhood.abcode.bill.LedgerPresenter
import com.app.nobrokerhood.payment.listeners.LedgerListener
import com.app.nobrokerhood.payment.listeners.RechargeListener
import com.app.nobrokerhood.utilities.AppUtils
import com.facebook.shimmer.ShimmerFrameLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LedgerFragment : Fragment(), LedgerListener {

    /**
     * Holds the whole list across pages; it is cleared only when a filter is applied or a reset
     * load starts.
     */
    private val ledgerAdapter = LedgerAdapter()
    /**
     * Is null only before the first onViewCreated; a non-null value on a later view creation makes
     * the fragment reload the kept range instead of applying the default.
     */
    private var filterLabel: String? = null

    private lateinit var ledgerRecyclerView: RecyclerView
    private lateinit var filterSpinnerTextView: TextView
    private lateinit var closingBalanceTextView: TextView
    private lateinit var footerView: View
    private lateinit var shimmerLayout: ShimmerFrameLayout
    private lateinit var emptyView: View
    private lateinit var retryButton: View
    private lateinit var errorView: View

    private lateinit var presenter: RechargeListener

    private val analytics = TaggedEventSink("Payment - Ledger View")

    private var apartmentId: String? = null
    private var startDate: String? = null
    private var endDate: String? = null

    /**
     * The API takes dates such as "03/05/2024" for 5 March 2024, while the same date shows in
     * labels as "05 Mar 2024".
     */
    private val apiDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
    private val displayDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)

    /**
     * Set just before each request and cleared only in onClearSelection, so the scroll listener
     * asks for one page at a time.
     */
    private var loading = false
    private var pageNumber: Int = 1
    private var pageSize: Int = 20
    /**
     * Total entries reported by the last response; it is reset to 0 before each new filter so the
     * scroll listener does not treat the new list as finished.
     */
    private var totalCount: Int = 0

    private fun bindViews(view: View) {
        filterSpinnerTextView = view.findViewById(R.id.tv_filter_options)
        footerView = view.findViewById(R.id.rl_footer)
        shimmerLayout = view.findViewById(R.id.shimmerFrameLayout)
        emptyView = view.findViewById(R.id.view_empty_ui)
        errorView = view.findViewById(R.id.view_error_ui)
        closingBalanceTextView = view.findViewById(R.id.tv_closing_balance_amount)
        retryButton = view.findViewById(R.id.tv_retry_button)

        // Retrying restarts from page 1 with the current range rather than repeating the failed
        // page.
        retryButton.setOnClickListener {
            loadLedger(true)
        }

        filterSpinnerTextView.setOnClickListener {
            analytics.log("LedgerFilter")
            openFilterOptions()
        }
    }

    private fun openFilterOptions() {
        val filterOptions =
            resources.getStringArray(R.array.ledger_filter_options)
                .toList()

        val adapter = ArrayAdapter(
            activity!!,
            android.R.layout.simple_list_item_activated_1,
            filterOptions
        )

        AlertDialog.Builder(activity)
            .setAdapter(adapter) { _, which ->
                when (filterOptions[which]) {
                    getString(R.string.select_date_range) -> {
                        applyFilterOption(filterOptions[which])
                    }
                    getString(R.string.default_filter) -> {
                        applyFilterOption(filterOptions[which])
                    }
                    else -> {
                        filterSpinnerTextView.text = filterOptions[which]
                        applyFilterOption(filterOptions[which])
                    }
                }

            }
            .setCancelable(true)
            .show()
    }

    private fun setupRecyclerView(view: View) {
        ledgerRecyclerView = view.findViewById(R.id.rv_ledger)
        val layoutManager = LinearLayoutManager(context)
        ledgerRecyclerView.layoutManager = layoutManager
        ledgerRecyclerView.adapter = ledgerAdapter

        // A tap on an entry row opens its receipt dialog.
        ledgerAdapter.itemClickListener = { ledgerDetails ->
            analytics.log("ClickLedger")
            openDetails(ledgerDetails)
        }

        ledgerRecyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override val isLastPage: Boolean get() {
                val rv = ledgerRecyclerView
                val lm = rv.layoutManager
                // Example: with totalCount 45 and 21 rows (opening row plus 20 entries), 20 < 45,
                // so another page is fetched; after three pages there are 46 rows, 45 >= 45, and
                // paging stops.
                if (lm !is LinearLayoutManager) return true
                // The opening balance row is not an entry, so it is left out of the count.
                return maxOf(lm.itemCount - 1, 0) >= totalCount
            }

            override val isLoading: Boolean get() {
                return loading
            }

            override fun loadMoreItems() {
                // The page number is raised before the request, so loadLedger sends the next page
                // without a reset.
                pageNumber += 1
                loadLedger(false)
            }
        })
    }

    private fun applyFilterOption(option: String) {
        when (option) {
            getString(R.string.last_6_months) -> {
                filterLabel = option
                setLast6MonthsRange()
                clearPagingState()
                loadLedger(true)
            }

            getString(R.string.last_financial_year) -> {
                filterLabel = option
                setLastFinancialYearRange()
                clearPagingState()
                loadLedger(true)
            }

            getString(R.string.last_month) -> {
                filterLabel = option
                setLastMonthRange()
                clearPagingState()
                loadLedger(true)
            }

            // A custom range only opens the start picker; the range and label are set, and the
            // load starts, after an end date is picked.
            getString(R.string.select_date_range) -> {
                showStartDatePicker()
            }

            getString(R.string.default_filter) -> {
                filterLabel = option
                setDefaultDateRange()
                clearPagingState()
                loadLedger(true)
            }
        }
    }

    private fun openDetails(details: LedgerDetails) {
        val parentFragmentManager = fragmentManager
        // If the fragment has no fragment manager, nothing is shown.
        parentFragmentManager?.let {
            LedgerReceiptDialogFragment.newInstance(details).show(
                it,
                LedgerReceiptDialogFragment::class.java.simpleName
            )
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The apartment id comes from the hosting activity's intent; loadLedger needs it to be
        // non-null.
        apartmentId = activity!!.intent.getStringExtra("apartmentId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_maintenance_ledger,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("MaintenanceLedgerFragme", "onViewCreated: $this")
        analytics.log("OpenLedger")

        // A new presenter is built for each view, and this fragment is bound as its listener after
        // the views exist, since the callbacks touch them.
        presenter = LedgerPresenter(LedgerApiClient(), DefaultSchedulerProvider())

        bindViews(view)
        setupRecyclerView(view)
        presenter.bindLedgerListener(this)

        // Only the first view creation applies the default filter; later ones keep the chosen
        // label and dates.
        if (filterLabel != null) {
            filterSpinnerTextView.text = filterLabel
            loadLedger(true)
        } else {
            filterLabel = getString(R.string.default_filter)
            filterSpinnerTextView.text = filterLabel
            applyFilterOption(filterLabel!!)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is torn down, so the presenter is told before any further view work.
        presenter.onRechargeStart()
    }


    private fun loadLedger(reset: Boolean) {
        // A reset drops every row, including the opening balance row, which the next reset
        // response adds again.
        if (reset) {
            pageNumber = 1
            totalCount = 0
            ledgerAdapter.clear()
            ledgerAdapter.notifyDataSetChanged()
        }

        // With no range set yet the call stops here, before the loading flag is set, so the scroll
        // listener is not blocked.
        val start = startDate ?: return
        val end = endDate ?: return

        loading = true

        // The reset flag is passed through so that showLedger knows whether to add the opening
        // balance row.
        presenter.onRechargeResult(
            reset,
            apartmentId!!,
            start,
            end,
            pageNumber,
            pageSize
        )
    }

    /**
     * Example: on 10 June 2024 the range is 12 March 2024 to 10 June 2024, 90 days back, and the
     * label becomes the default label followed by "(12 Mar 2024 - 10 Jun 2024)".
     */
    private fun setDefaultDateRange() {
        val to = Calendar.getInstance()
        val from = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -90)
        }

        endDate = apiDateFormat.format(to.time)

        val toStr = displayDateFormat.format(to.time)
        startDate = apiDateFormat.format(from.time)
        val fromStr = displayDateFormat.format(from.time)
        filterLabel = "${getString(R.string.default_filter)} ($fromStr - $toStr)"
        filterSpinnerTextView.text = filterLabel
    }

    /**
     * The end is today and the start is six calendar months earlier; adding months clamps the day,
     * so 31 August gives a start of 29 February in a leap year.
     */
    private fun setLast6MonthsRange() {
        val now = Calendar.getInstance()
        endDate = apiDateFormat.format(now.time)
        now.add(Calendar.MONTH, -6)
        startDate = apiDateFormat.format(now.time)
    }

    // The financial year runs from 1 April to 31 March.
    private fun setLastFinancialYearRange() {

        val cal = Calendar.getInstance()
        val month = cal.get(Calendar.MONTH)

        when {

            // From April onward, for example in May 2024, the range is 1 April 2023 to 31 March
            // 2024.
            month > Calendar.MARCH -> {
                cal.set(Calendar.MONTH, Calendar.MARCH)
                cal.set(Calendar.DAY_OF_MONTH, 31)
                endDate = apiDateFormat.format(cal.time)
                cal.add(Calendar.YEAR, -1)
                cal.set(Calendar.MONTH, Calendar.APRIL)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                startDate = apiDateFormat.format(cal.time)
            }

            else -> {
                // From January to March, for example in February 2024, the end moves back a year
                // to 31 March 2023 and the start to 1 April 2022.
                cal.set(Calendar.MONTH, Calendar.MARCH)
                cal.set(Calendar.DAY_OF_MONTH, 31)
                cal.add(Calendar.YEAR, -1)
                endDate = apiDateFormat.format(cal.time)
                cal.add(Calendar.YEAR, -1)
                cal.set(Calendar.MONTH, Calendar.APRIL)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                startDate = apiDateFormat.format(cal.time)
            }
        }
    }

    private fun setLastMonthRange() {

        val cal = Calendar.getInstance()
        // Example: on 15 March 2024 this moves into February, the last day found is 29, and the
        // range is 02/01/2024 to 02/29/2024.
        cal.add(Calendar.MONTH, -1)

        val lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        cal.set(Calendar.DAY_OF_MONTH, lastDay)

        endDate = apiDateFormat.format(cal.time)

        cal.set(Calendar.DAY_OF_MONTH, 1)
        startDate = apiDateFormat.format(cal.time)
    }

    private fun showStartDatePicker() {

        val dialog = DatePickerFragment().apply {

            setTitle("Start Date")

            // Start dates can be picked only from 1 April 2015 up to now.
            val minDate = Calendar.getInstance().apply {
                set(Calendar.YEAR, 2015)
                set(Calendar.MONTH, Calendar.APRIL)
                set(Calendar.DAY_OF_MONTH, 1)
            }
            this.minDate = minDate.timeInMillis

            val maxDate = Calendar.getInstance()
            this.maxDate = maxDate.timeInMillis
        }

        dialog.setListener(object : DatePickerListener {
            override fun onDateSet(day: Int, month: Int, year: Int) {
                val calendar = Calendar.getInstance()
                calendar.set(year, month, day)
                // Nothing is stored yet; the chosen start is only passed to the end picker, so
                // cancelling either picker keeps the previous range.
                showEndDatePicker(calendar)
            }
        })

        dialog.show(activity!!.supportFragmentManager, "DatePickerFragment")
    }

    private fun showEndDatePicker(start: Calendar) {

        val dialog = DatePickerFragment().apply {

            setTitle("End Date")
            // The end date cannot come before the chosen start, and it may be up to one year ahead
            // of today.
            this.minDate = start.timeInMillis

            val futureCal = Calendar.getInstance().apply {
                add(Calendar.YEAR, 1)
            }

            this.maxDate = futureCal.timeInMillis
        }

        dialog.setListener(object : DatePickerListener {
            override fun onDateSet(day: Int, month: Int, year: Int) {

                val end = Calendar.getInstance().apply {
                    set(year, month, day)
                }

                // Both dates are written together, only once a valid pair exists.
                startDate = apiDateFormat.format(start.time)
                endDate = apiDateFormat.format(end.time)

                filterLabel =
                    "Date Range (${displayDateFormat.format(start.time)} - ${displayDateFormat.format(end.time)})"

                filterSpinnerTextView.text = filterLabel

                // loadLedger(true) clears the same paging state again; both leave page 1, total 0
                // and an empty adapter.
                clearPagingState()
                loadLedger(true)
            }
        })

        dialog.show(activity!!.supportFragmentManager, "DatePickerFragment")
    }

    private fun clearPagingState() {
        pageNumber = 1
        totalCount = 0
        ledgerAdapter.clear()
        ledgerAdapter.notifyDataSetChanged()
    }

    /**
     * LedgerListener Callbacks
     */
    override fun onPageStarted() {
        // Only hides emptyView; whatever is shown next is set by the other callbacks.
        emptyView.visibility = View.GONE
    }

    override fun onPageFinished() {
        errorView.visibility = View.GONE
    }

    override fun onClearSelection() {
        // Clearing the flag is what lets the scroll listener request the next page.
        loading = false
    }

    override fun showLedger(
        reset: Boolean,
        list: List<LedgerDetails>,
        openingBal: String,
        closingBal: String,
        totalCountStr: String
    ) {

        // Replaces the total with each response; toInt throws on a string that is not a whole
        // number.
        totalCount = totalCountStr.toInt()
        closingBalanceTextView.text = "₹$closingBal"

        val displayItems = ArrayList<LedgerItem>()

        // Only a reset response puts the opening balance row first, so later pages append entries
        // alone.
        if (reset) {
            displayItems.add(LedgerItem.OpeningBalance(openingBal))
        }

        val items = list.map {
            LedgerItem.Entry(it)
        }

        displayItems.addAll(items)

        // Rows are appended to what is there, and earlier pages stay in the list.
        ledgerAdapter.addItems(displayItems)
    }

    override fun onRefreshRequested() {
        // Removes the adapter's loading row that onScrollEnd added.
        ledgerAdapter.removeLoading()
    }

    override fun onScrollEnd() {
        ledgerAdapter.showLoading()
    }

    override fun onLoadMore() {
        emptyView.visibility = View.VISIBLE
    }

    override fun onExportStarted() {
        // Hides the shimmer and stops its animation together; onExportFinished does the reverse.
        shimmerLayout.visibility = View.GONE
        shimmerLayout.stopShimmer()
    }

    override fun onExportFinished() {
        shimmerLayout.visibility = View.VISIBLE
        shimmerLayout.startShimmer()
    }

    override fun onHideFooter() {
        footerView.visibility = View.GONE
    }

    override fun onSortChanged() {
        footerView.visibility = View.VISIBLE
    }

    override fun onFilterCleared() {
        // Shows the list again; onLedgerLoaded hides it.
        ledgerRecyclerView.visibility = View.VISIBLE
    }

    override fun onLedgerLoaded() {
        ledgerRecyclerView.visibility = View.GONE
    }

    override fun onLedgerEmpty() {
        errorView.visibility = View.VISIBLE
    }

    override fun onDetached() {
        // Shows a generic error toast, unlike onLedgerError, which shows the message it is given.
        AppUtils.getInstance()
            .showToast(getString(R.string.something_went_wrong), activity)
    }

    override fun onLedgerError(message: String) {
        AppUtils.getInstance()
            .showToast(message, activity)
    }

}
