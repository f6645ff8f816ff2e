/*
 * Shows a club's transaction history as a list for the selected apartment and society.
 * onCreateView inflates the layout and keeps it in rootView, and onViewCreated then wires the back
 * button and title, attaches the adapter and sends one GET request. The fragment is its own
 * response callback, so onSuccess either feeds the returned data to the shared adapter or shows
 * the server message. Every later lookup goes through rootView, so nothing may touch it before
 * onCreateView has run.
 */
package com.app.nobrokerhood.maintenance.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.R
import com.app.nobrokerhood.adapters3.TransactionHistoryAdapter
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.models.ClubTransactionHistoryResponse
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ClubTransactionHistoryFragment : Fragment() , ResponseCallback<ClubTransactionHistoryResponse>,
    View.OnClickListener{

    /**
     * Created with the fragment rather than with its view, so initRecyclerView and onSuccess
     * always work on this same instance.
     */
    private val adapter = TransactionHistoryAdapter()


    /**
     * Looks up the list through rootView, so this must run only after onCreateView has stored the
     * inflated layout.
     */
    private fun initRecyclerView() {
        rootView.findViewById<RecyclerView>(R.id.historyRecyclerView).adapter = adapter
        rootView.findViewById<RecyclerView>(R.id.historyRecyclerView).layoutManager =
            LinearLayoutManager(context)
    }


    private fun loadTransactionHistory(){
        val params = HashMap<String,String>()
        // The same map becomes the URL query through buildUrl and is also handed to ApiRequest.
        params.put("apartmentId", AppUtils.getInstance().getSelectedApartment().id)
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()))
        // The window runs from a fixed start to today and the page size is fixed, so one request
        // asks for at most 1000 entries and never asks for later pages.
        params.put("fromDate", "01/01/1999")
        // The end of the window is the device's current date, formatted with a fixed English
        // locale so the text does not follow the device language.
        params.put("toDate", SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date()))
        params.put("page", "1")
        params.put("size", "1000")

        val url = AppUtils.buildUrl(ApiUrls.CLUB_TRANSACTION_HISTORY, params)
        val request = ApiRequest(
            url, params, Request.Method.GET, this, ClubTransactionHistoryResponse::class.java )
        request.execute()
    }

    override fun onSuccess(response: ClubTransactionHistoryResponse?) {
        // Only a status of 1 counts as success; a null response or any other status falls through
        // to the message branch.
        if (response != null && response.sts == 1){
            val dataModel = response.data
            adapter.addHistory(dataModel)
        }else{
            val msg = response?.msg
            // A null response, or a null or empty message, shows nothing to the user.
            if (msg != null && msg.length > 0){
                AppUtils.getInstance().showToast(msg,
                    DoorAppController.getInstance())
            }
        }
    }

    override fun onError(error: VolleyError?) {

    }

    lateinit var rootView: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_club_transaction_history, container, false)
        // Kept so that onViewCreated and onClick can find child views after inflation.
        rootView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Action bar back button click listener
        val actionBarLayout = rootView.findViewById<View>(R.id.actionBarLayout)
        val backImage = actionBarLayout.findViewById<ImageView>(R.id.back_image_view)
        backImage.setOnClickListener(this)

        // Action bar title text
        val actionBarLayout1 = rootView.findViewById<View>(R.id.actionBarLayout)
        val titleTextView = actionBarLayout1.findViewById<TextView>(R.id.title_text_view)
        titleTextView.text = "History"

        initRecyclerView()
        // The request goes out after the adapter is attached, so onSuccess fills a list that is
        // already on screen.
        loadTransactionHistory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        val actionBarLayout = rootView.findViewById<View>(R.id.actionBarLayout)
        val backImage = actionBarLayout.findViewById<ImageView>(R.id.back_image_view)
        if (v != null) {
            // The back image is found again by id each time, and a click on it only takes effect
            // when the host activity is a MaintenanceActivity.
            if (v.getId() == backImage.getId()) {
                (activity as MaintenanceActivity).onBackPressed()
            }
        }
    }


}
