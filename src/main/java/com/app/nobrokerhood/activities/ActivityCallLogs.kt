/*
 * Shows the user's call logs as a paged list that loads 20 rows at a time and asks for more as the
 * user scrolls to the end. onStart resets to page 1 and calls loadCallLogs. ApiService answers
 * through onResult, which replaces or appends rows in CallLogAdapter depending on currentPage, and
 * PaginationScrollListener calls back into loadNextPage. The scroll listener and onResult share
 * the isLoading and isLastPage flags: a request sets isLoading and a result clears it. A short
 * page sets isLastPage, so no further pages are asked for.
 */
package com.app.nobrokerhood.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters.CallLogAdapter
import com.app.nobrokerhood.models.CallLogData
import com.app.nobrokerhood.models.CallLogResponse
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.views.ApiService

class ActivityCallLogs : ScreenshotFeedbackActivity(), ApiService.ResultCallback {

    private lateinit var adapter: CallLogAdapter
    /**
     * Set before each request and cleared in onResult, so the scroll listener cannot ask for a
     * second page while one is still pending.
     */
    private var isLoading = false
    private var isLastPage = false
    /**
     * Starts as an empty list so the adapter built in setupRecyclerView has a non-null list. After
     * that it holds only the most recent page returned, not every row shown.
     */
    private var callLogs: ArrayList<CallLogData>? = ArrayList()
    private var currentPage = 1
    /**
     * Rows asked for per page; a response shorter than this marks the last page.
     */
    private var pageSize = 20

    private fun loadCallLogs(page: Int) {
        // The bottom progress bar is only shown when rows are being appended below an existing
        // list.
        if (page > 1) {
            findViewById<ProgressBar>(R.id.bottomProgressBar).visibility = View.VISIBLE
        }

        // The result comes back through onResult, because this activity is passed as the
        // ResultCallback.
        ApiService(this, this, "Call Logs").getCallLogs(supportFragmentManager, page, pageSize)
    }

    private fun setupRecyclerView() {
        try {
            // The adapter is built over the initial empty list; onResult later fills it.
            adapter = CallLogAdapter(this, this.callLogs!!)
            findViewById<RecyclerView>(R.id.rv_call_logs).visibility = View.VISIBLE
            findViewById<View>(R.id.rl_placeholder).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_call_logs).itemAnimator = DefaultItemAnimator()
            val layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_call_logs).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rv_call_logs).adapter = adapter
            findViewById<RecyclerView>(R.id.rv_call_logs).addOnScrollListener(object :
                PaginationScrollListener(layoutManager) {
                override fun loadNextPage() {
                    // isLoading is raised before the page number moves, so scroll events that
                    // follow return early in onScrolled.
                    isLoading = true
                    currentPage++
                    loadCallLogs(currentPage)
                }

                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }
            })
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_log)
        val titleTextView = findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = getString(R.string.call_logs)
        findViewById<ImageView>(R.id.back_image_view).setOnClickListener {
            onBackPressed()
        }
        setupRecyclerView()
        AppUtils.getInstance()
            .logAnalyticsEvent("PageOpen", "CALL_LOGS", HashMap<String, String>())
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and reloads from page 1, which replaces the list rather than
        // appending to it; no later page is asked for until it is back.
        currentPage = 1
        isLastPage = false
        // Keeps the scroll listener from firing while the first page is being fetched.
        isLoading = true
        loadCallLogs(currentPage)
    }

    override fun onResult(responseObject: Any?, errorResponse: String?) {
        try {

            // Any other result, including null, is handled as a failed request in the else branch.
            if (responseObject is CallLogResponse) {
                this.callLogs = responseObject.data
                // With pageSize 20, a response of 15 rows sets isLastPage, while a full 20 leaves
                // paging open.
                isLastPage = callLogs == null || callLogs!!.size < pageSize
                findViewById<ProgressBar>(R.id.bottomProgressBar).visibility = View.GONE
                isLoading = false
                this.callLogs!!.size
                if (this.callLogs != null && this.callLogs!!.size > 0) {
                    // A later page is appended to the rows already shown; page 1 replaces them,
                    // which is what a reload from onStart needs.
                    if (currentPage > 1) {
                        adapter.addCallLogs(this.callLogs!!)
                    } else {
                        adapter.setCallLogs(this.callLogs!!)
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    // An empty later page leaves the existing rows in place; isLastPage is already
                    // true because 0 is less than 20.
                    if (currentPage == 1) {
                        findViewById<RecyclerView>(R.id.rv_call_logs).visibility = View.GONE
                        findViewById<View>(R.id.rl_placeholder).visibility = View.VISIBLE
                    }
                }
            } else {
                // A failed later page keeps the rows already shown and can be asked for again;
                // only a failed first page swaps the list for the placeholder.
                findViewById<ProgressBar>(R.id.bottomProgressBar).visibility = View.GONE
                isLoading = false
                if (currentPage > 1) {
                    // Stepping back means the next scroll asks for the same page number again
                    // instead of skipping it.
                    currentPage--
                } else {
                    findViewById<RecyclerView>(R.id.rv_call_logs).visibility = View.GONE
                    findViewById<View>(R.id.rl_placeholder).visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            findViewById<ProgressBar>(R.id.bottomProgressBar).visibility = View.GONE
            Logger.logException(e)
        }

    }

    // Asks for the next page once the list has been scrolled to its last loaded item
    abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager.getChildCount()

            val totalItemCount = layoutManager.getItemCount()
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            if (!isLoading() && !isLastPage()) {
                // Fires once the last loaded item is visible. For example, first visible 12 plus 8
                // visible children reaches 20 total. The extra checks skip an empty layout, where
                // the position is -1, and lists shorter than one full page.
                if (firstVisibleItemPosition + visibleItemCount >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= 20
                ) {
                    loadNextPage()
                }
            }
        }

        protected abstract fun loadNextPage()

        abstract fun isLastPage(): Boolean

        abstract fun isLoading(): Boolean
    }
}
