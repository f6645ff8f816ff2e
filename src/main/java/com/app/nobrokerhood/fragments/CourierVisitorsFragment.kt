/*
 * Shows a paged list of courier entries for the selected society and apartment, fetching more as
 * the user scrolls and opening a details screen when a row is tapped. onViewCreated attaches the
 * adapter and an endless scroll listener, then requests page 1; the listener's loadMoreItems
 * advances page and calls fetchCouriers again. fetchCouriers builds a GET URL from the person id,
 * optional search text, page and pageSize, and its callbacks either replace the rows (page 1),
 * append them (later pages) or show the empty-state group. page, isLoading, hasReachedEnd and
 * searchQuery are shared between the listener and those callbacks, and resetPaging puts the first
 * three back to their starting values.
 */
package com.app.nobrokerhood.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.CourierDetailsActivity
import com.app.nobrokerhood.adapters.CourierAdapter
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.models.CourierData
import com.app.nobrokerhood.models.CourierWrapper
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Constants
import com.app.nobrokerhood.utilities.EndlessScrollListener
import com.app.nobrokerhood.utilities.ItemActionCallback
import com.app.nobrokerhood.utilities.Logger

class CourierVisitorsFragment: BaseFragment(), ItemActionCallback<Any> {
    private val couriers = ArrayList<CourierData>()
    /**
     * The adapter wraps the same couriers list and gets this fragment as its item callback, so
     * taps arrive in onItemAction.
     */
    private val courierAdapter = CourierAdapter(couriers,this)
    private var isLoading = false
    private var hasReachedEnd = false
    /**
     * One-based page number: loadMoreItems raises it and decrementPage walks it back, never below
     * 1.
     */
    private var page = 1
    private val pageSize = 5
    /**
     * With pageSize 5 this is 5 - 2 = 3, and it is returned as the listener's visible threshold.
     */
    private val prefetchThreshold = pageSize - 2
    private var searchQuery = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_visitors_courier, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        setupScrollListener()

        // The first load uses the empty searchQuery, so no search parameter is sent.
        fetchCouriers(searchQuery)
    }

    private fun setupAdapter() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = courierAdapter
    }

    private fun setupScrollListener() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The cast needs the RecyclerView to already have a LinearLayoutManager, since none is set
        // in this class; otherwise it throws.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        val scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun getVisibleThreshold(): Int {
                return prefetchThreshold
            }

            override fun isLoading(): Boolean {
                return hasReachedEnd
            }

            override fun isLastPage(): Boolean {
                return this@CourierVisitorsFragment.isLoading
            }

            override fun loadMoreItems() {
                // The page is raised before fetching, so the request asks for the next page; the
                // failure paths call decrementPage to step it back.
                this@CourierVisitorsFragment.isLoading = true
                this@CourierVisitorsFragment.page++

                fetchCouriers(searchQuery)
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
    }
    override fun onItemAction(item: Any, view: View?, position: Int) {
        val intent = Intent(activity, CourierDetailsActivity::class.java).apply {
            // The item must be a CourierData, or the cast throws ClassCastException.
            putExtra("courierData",item as CourierData)
        }
        startActivity(intent)
    }



    /**
     * Uses requireView, so it throws once the view is gone; onError checks view before calling it.
     */
    fun showProgress(show: Boolean) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.bottomProgressBar)
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun fetchCouriers(searchQuery: String) {
        // Stores the query so later scroll-driven pages reuse the same search text.
        this.searchQuery = searchQuery

        val params = HashMap<String, String>()
        params["personId"] = AppUtils.getInstance().getPersonId(DoorAppController.getInstance())
        // An empty query leaves the search key out of the parameters entirely.
        if (!TextUtils.isEmpty(searchQuery)) {
            params["search"] = searchQuery
        }
        params["page"] = page.toString()
        params["pageSize"] = pageSize.toString()
        // The society id and apartment id are filled into the URL_COURIER format, and the encoded
        // query string is appended to the result.
        val baseUrl = java.lang.String.format(
            Constants.URL_COURIER,
            AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()),
            DoorAppController.getInstance().apartment.id
        )
        val queryString = AppUtils.getInstance().toQueryString(params)
        Logger.info(CourierVisitorsFragment::class.java.name,"courier URL : ${Constants.URL_COURIER}$queryString")
        val visitorRequestObj =
            ApiRequest(
                baseUrl + queryString,
                HashMap<String, String>(),
                Request.Method.GET,
                object : ResponseCallback<CourierWrapper> {
                    override fun onSuccess(visitorWrapper: CourierWrapper) {
                        try {
                            showProgress(false)
                            isLoading = false
                            if (visitorWrapper.sts == 1) {
                               val data = visitorWrapper.data
                                // A short page marks the end, e.g. with pageSize 5, a reply of 3
                                // items sets hasReachedEnd, while a reply of 5 leaves it false.
                                if (data.isEmpty() || data.size < pageSize) {
                                    hasReachedEnd = true
                                }

                                if (data.size > 0) {
                                    // Page 1 replaces the adapter contents and swaps the
                                    // empty-state group for the list; later pages only append.
                                    if (page == 1) {
                                        courierAdapter.setCouriers(data)
                                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                                        requireView().findViewById<Group>(R.id.grp_no_courier).visibility = View.GONE
                                    } else {
                                        courierAdapter.addCouriers(data)
                                    }

                                } else {
                                    // An empty reply shows the empty state only on page 1; on
                                    // later pages the loaded rows stay as they are.
                                    if (page <= 1) {
                                        showNoCourierState()
                                        decrementPage()
                                    }
                                }

                            } else {
                                // When sts is anything other than 1, the server msg is shown, or a
                                // stock string if msg is empty.
                                AppUtils.getInstance().showToast(
                                    if (TextUtils.isEmpty(visitorWrapper.msg)) resources.getString(
                                        R.string.something_went_wrong_please_try_again_in_some_time
                                    ) else visitorWrapper.msg,
                                    activity
                                )

                                // showNoCourierState acts only on page 1, so on later pages the
                                // list stays and the page steps back, e.g. a failed page 3 returns
                                // page to 2 and the next scroll asks for 3 again.
                                showNoCourierState()
                                decrementPage()

                            }

                        } catch (e: java.lang.Exception) {
                            // Any exception thrown while handling the reply, including from
                            // requireView, ends up here.
                            showNoCourierState()
                            decrementPage()
                            showProgress(false)
                            Logger.logException(e)
                        }
                    }

                    override fun onError(error: VolleyError) {
                        isLoading = false
                        // The view checks keep requireView from throwing when the reply arrives
                        // after the view is destroyed.
                        if (view != null && page <= 1) {
                            showNoCourierState()
                        }
                        decrementPage()
                        if (view != null) {
                            showProgress(false)
                        }
                        Logger.logException(error)
                    }
                },
                CourierWrapper::class.java
            )
        visitorRequestObj.execute()
        // The spinner is shown after the request is queued and hidden in every callback path.
        showProgress(true)
    }

    private fun decrementPage() {
        // Keeps page at 1 or above, e.g. page 1 stays 1 and page 4 becomes 3.
        if (page > 1) {
            page--
        }
    }

    private fun showNoCourierState() {
        // Only the first page swaps the list for the empty-state group, so already loaded rows are
        // never hidden.
        if (page <= 1) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            requireView().findViewById<Group>(R.id.grp_no_courier).visibility = View.VISIBLE
        }
    }

    /**
     * Resets only the paging state; the adapter rows and searchQuery are kept, and no fetch is
     * started.
     */
    fun resetPaging(){
        page = 1
        isLoading = false
        hasReachedEnd = false
    }


}
