/*
 * Shows a flat's club membership and takes club payments, by UPI app or by the Paytm SDK.
 * onViewCreated wires the clicks and loads the membership through loadClubMembership, whose reply
 * comes back to onSuccess or onError on this fragment. A payment runs in order: the chosen method
 * reaches startPayment, the server creates an order whose ORDER_ID is kept in orderId, and then
 * either launchUpiIntent or initPaytm runs. Each gateway result shows a delayed result dialog and
 * posts an acknowledgement to the server. The shared fields amount and orderId must hold the
 * current payment's values when these steps run.
 */
package com.app.nobrokerhood.maintenance.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.android.volley.Request
import com.android.volley.VolleyError
import com.app.nobrokerhood.R
import com.app.nobrokerhood.callbacks.ResponseCallback
import com.app.nobrokerhood.fragments.BaseFragment
import com.app.nobrokerhood.models.ClubMemberResponseModel
import com.app.nobrokerhood.models.PaymentInitiatedResponse
import com.app.nobrokerhood.models.Response
import com.app.nobrokerhood.utilities.ApiRequest
import com.app.nobrokerhood.utilities.ApiUrls
import com.app.nobrokerhood.utilities.CurrencyFormatter
import com.app.nobrokerhood.utilities.DoorUtilities
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.PaytmPayment
import com.paytm.pgsdk.PaytmPaymentTransactionCallback

/**
 * Acts as its own click listener and as the callback for the membership request, so onClick and
 * onSuccess/onError here serve those two roles; payment requests use separate callback objects.
 */
class ClubPaymentFragment : BaseFragment() , View.OnClickListener,
    ResponseCallback<ClubMemberResponseModel?> {
    private val TAG = "ClubMaintenanceFragment"
    /**
     * Sent as the payment amount and shown in every result dialog. Nothing in this class assigns
     * it, so it stays 0f unless it is set through its public setter before a payment starts.
     */
    var amount = 0f
    /**
     * Kept on the fragment instance rather than the view, so it survives when the view is torn
     * down by a replace and rebuilt after a back-stack pop; updateStatementVisibility reapplies it
     * to the new view.
     */
    private var statementRequested = false
    /**
     * Matches the UPI app's result in onActivityResult to the request made in launchUpiIntent.
     */
    private val UPI_REQUEST_CODE = 1190
    private lateinit var rootView: View
    /**
     * Set from the server's ORDER_ID in startPayment and sent in every acknowledgement; until then
     * it is an empty string.
     */
    private var orderId: String? = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_club_maintenance, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView.findViewById<View>(R.id.requestStatementView).setOnClickListener(this)
        rootView.findViewById<View>(R.id.payNowView).setOnClickListener(this)
        rootView.findViewById<View>(R.id.rl_history).setOnClickListener(this)
        (rootView.findViewById<View>(R.id.action_bar_view)
            .findViewById<TextView>(R.id.title_text_view)).text =
            "Club Payments"
        rootView.findViewById<View>(R.id.action_bar_view)
            .findViewById<View>(R.id.back_image_view).setOnClickListener(this)
        // Runs again each time the view is rebuilt, for example after returning from history or
        // the statement screen, so the balance is fetched fresh on each return.
        loadClubMembership()
        updateStatementVisibility()
    }

    private fun updateStatementVisibility() {
        // The two groups are mutually exclusive: one shows the "requested" state and the other
        // offers the request action, and exactly one is visible.
        if (statementRequested) {
            val statementRequestedGroup: Group =
                rootView.findViewById<View>(R.id.statementRequestedGroup) as Group
            statementRequestedGroup.setVisibility(View.VISIBLE)
            val requestStatementGroup: Group =
                rootView.findViewById<View>(R.id.requestStatementGroup) as Group
            requestStatementGroup.setVisibility(View.GONE)
        } else {
            val statementRequestedGroup: Group =
                rootView.findViewById<View>(R.id.statementRequestedGroup) as Group
            statementRequestedGroup.setVisibility(View.GONE)
            val requestStatementGroup: Group =
                rootView.findViewById<View>(R.id.requestStatementGroup) as Group
            requestStatementGroup.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Sets the flag as well as the views, so the requested state persists if this view is later
     * recreated.
     */
    fun showStatementRequested() {
        statementRequested = true
        val statementRequestedGroup: Group =
            rootView.findViewById<View>(R.id.statementRequestedGroup) as Group
        statementRequestedGroup.setVisibility(View.VISIBLE)
        val requestStatementGroup: Group =
            rootView.findViewById<View>(R.id.requestStatementGroup) as Group
        requestStatementGroup.setVisibility(View.GONE)
    }

    fun loadClubMembership() {
        // LinkedHashMap keeps societyId before apartmentId in the encoded query string; the same
        // map is also passed to ApiRequest as params.
        val templateParams: MutableMap<String, String> = LinkedHashMap()
        templateParams["societyId"] = AppUtils.getInstance().getSocietyId(activity)
        templateParams["apartmentId"] = AppUtils.getInstance().selectedApartment.id
        val queryString = DoorUtilities.getInstance().urlEncodeUTF8(templateParams)
        val request = ApiRequest(
            ApiUrls.CLUB_MEMBER_DETAILS + "?" + queryString,
            templateParams,
            Request.Method.GET,
            this,
            ClubMemberResponseModel::class.java
        )
        request.executeWithLoader("Loading...", fragmentManager)
    }

    override fun onSuccess(response: ClubMemberResponseModel?) {
        // Only sts == 1 counts as success. Otherwise the server message is toasted if it is
        // non-empty, and a null response shows nothing.
        if (response != null && response.sts == 1) {
            bindMembership(response.data)
        } else {
            val msg = response?.msg
            if (msg != null && msg.isNotEmpty()) {
                AppUtils.getInstance().showToast(msg, activity)
            }
        }
    }

    override fun onError(error: VolleyError?) {
        (activity as MaintenanceActivity).onBackPressed()
    }

    private fun bindMembership(member: ClubMemberResponseModel.Member) {
        (rootView.findViewById<TextView>(R.id.memberShipIdTextView)).text = member.membershipNo
        (rootView.findViewById<TextView>(R.id.closingBalanceTextView)).text =
            CurrencyFormatter.formatRupees(member.closingBalance.toFloat(), true)
        (rootView.findViewById<TextView>(R.id.validTillTextView)).text =
            "Valid Till\n" + member.billValidTo.substring(0, 10)
    }

    override fun onClick(v: View?) {
        v?.let {
            // Each branch looks up its view and compares that view's id with the clicked id, so
            // only these four views react.
            when (it.id) {
                rootView.findViewById<View>(R.id.requestStatementView).id -> {
                    openDatePicker()
                }

                rootView.findViewById<View>(R.id.payNowView).id -> {
                    showPayNowDialog()
                }

                rootView.findViewById<View>(R.id.rl_history).id -> {
                    openHistory()
                }

                rootView.findViewById<View>(R.id.action_bar_view).findViewById<View>(R.id.back_image_view).id -> {
                    (activity as MaintenanceActivity).onBackPressed()
                }
            }
        }
    }

    private fun openHistory() {
        val historyFragment = ClubTransactionHistoryFragment()
        // Uses the fragment's own manager and replaces the whole maintenance container, so back
        // returns to this fragment and its view is rebuilt.
        fragmentManager?.beginTransaction()?.apply {
            replace(R.id.frame_maintenance_container, historyFragment)?.apply {
                // The back-stack entry is named after MaintenanceDetailFragment, not this class.
                addToBackStack(MaintenanceDetailFragment::class.java.simpleName)?.commit()
            }
        }
    }

    private fun showPayNowDialog() {
        val payNowDialog = ClubPayNowDialog()
        fragmentManager?.let { payNowDialog.show(it, "ClubPayNowDialog") }
    }

    private fun showResultDialog(success: Boolean, amount: Float) {
        // A no-argument Handler posts to the current thread's looper. The 2000 ms delay means the
        // dialog appears two seconds after the gateway result, using the success and amount values
        // captured at the call.
        Handler().postDelayed(Runnable {
            val paymentDialog = PaymentResultDialog()
            val bundle = Bundle()
            bundle.putBoolean("success", success)
            bundle.putFloat("amount", amount)
            paymentDialog.arguments = bundle
            // If the fragment is no longer attached when the delay ends, activity is null and no
            // dialog is shown.
            activity?.supportFragmentManager?.let { fragmentManager ->
                paymentDialog.show(
                    fragmentManager,
                    "PaymentSuccessFailureDialog"
                )
            }
        }, 2000)
    }

    private fun openDatePicker() {
        val datePickerFragment = StatementRequestFragment()
        val supportFragmentManager = activity?.supportFragmentManager
        // Unlike openHistory, this uses the activity's supportFragmentManager, but it replaces the
        // same container, so back also returns here.
        supportFragmentManager?.beginTransaction()?.apply {
            replace(R.id.frame_maintenance_container, datePickerFragment)?.apply {
                addToBackStack("datePickerFragmnet")?.commit()
            }
        }
    }

    private fun launchUpiIntent(amount: String, transactionRef: String) {
        val uriBuilder = Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", "merchant.account@examplebank")
            .appendQueryParameter("pn", "1234")
            .appendQueryParameter("mc", "0000")
            .appendQueryParameter("tr", transactionRef.toString())
            .appendQueryParameter("tn", "Reference Id $transactionRef")
            .appendQueryParameter("am", amount)
            .appendQueryParameter("cu", "INR")
        val uri = uriBuilder.build()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            // Launching from the fragment sends the result back to this fragment's
            // onActivityResult with UPI_REQUEST_CODE.
            startActivityForResult(intent, UPI_REQUEST_CODE)
        } catch (e: Exception) {
            // If no app can open the link, the exception is only printed, and no dialog or
            // acknowledgement follows.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty return with no data is ignored, so no dialog appears.
        if (requestCode == UPI_REQUEST_CODE && data != null) {
            val response: String = data.getStringExtra("response") ?: ""
            Log.d(TAG, "onActivityResult: $response")
            // The reply is a bare query string such as "txnId=abc&Status=SUCCESS". Prefixing "?"
            // lets Uri.parse read it as a query, and the key lookups are case-sensitive.
            val decoded = Uri.parse("?$response")
            val tnxId = decoded.getQueryParameter("txnId")
            val txnRefId = decoded.getQueryParameter("txnRef")
            val status = decoded.getQueryParameter("Status")
            val responseCode = decoded.getQueryParameter("responseCode")
            if (status == null) {
                AppUtils.getInstance().showToast("Status not available", context)
                return
            }
            // The acknowledgement goes out only when both txnId and responseCode are present, and
            // it is sent before the result dialog is scheduled. "upi payment" is passed as the
            // response message.
            if (responseCode != null && tnxId != null) {
                submitUpiStatus(orderId, tnxId, status, responseCode, "upi payment")
            }
            // Status matching ignores case. SUCCESS leads to a success dialog, and FAILURE or
            // Failed lead to a failure dialog. Any other status shows nothing.
            if ("SUCCESS".equals(status, ignoreCase = true)) {
                showResultDialog(true, amount)
            } else if ("FAILURE".equals(status, ignoreCase = true) || "Failed".equals(
                    status,
                    ignoreCase = true
                )
            ) {
                showResultDialog(false, amount)
            } else if ("SUBMITTED".equals(status, ignoreCase = true)) {
            }
        }
    }

    /**
     * Hands the order fields from startPayment to the Paytm SDK through PaytmPayment. The listener
     * below turns the SDK's callbacks into result dialogs and the acknowledgement.
     */
    fun initPaytm(txnBody: Map<String, String?>?) {
        val paymentListener = object : PaytmPaymentTransactionCallback {
            override fun onBackPressedCancelTransaction() {
                Log.e(
                    TAG,
                    "onBackPressedCancelTransaction"
                )
                showResultDialog(false, amount)
            }

            override fun someUIErrorOccurred(inErrorMessage: String) {
                Log.e(
                    TAG,
                    "someUIErrorOccurred"
                )

                showResultDialog(false, amount)
            }

            // Network loss, page-load errors and client authentication failures are only logged,
            // so the user sees no result dialog for them.
            override fun networkNotAvailable() {
                Log.e(
                    TAG,
                    "networkNotAvailable"
                )
            }

            override fun onErrorLoadingWebPage(
                inErrorCode: Int,
                inErrorMessage: String,
                inFailingUrl: String
            ) {
                Log.e(
                    TAG,
                    "onErrorLoadingWebPage"
                )
            }

            // Back-press cancellation, UI errors and explicit cancellation all show the failure
            // dialog with the current amount.
            override fun onTransactionCancel(inErrorMessage: String, inResponse: Bundle) {
                Log.e(
                    TAG,
                    "onTransactionCancel"
                )
                showResultDialog(false, amount)
            }

            override fun clientAuthenticationFailed(inErrorMessage: String) {
                Log.e(
                    TAG,
                    "clientAuthenticationFailed"
                )
            }

            override fun onTransactionResponse(inResponse: Bundle) {
                // Only TXN_SUCCESS, ignoring case, counts as success. Any other STATUS, including
                // a missing one, shows the failure dialog.
                if ("TXN_SUCCESS".equals(inResponse.getString("STATUS"), ignoreCase = true)) {
                    showResultDialog(true, amount)
                } else {
                    showResultDialog(false, amount)
                }
                // TXNID, STATUS, RESPCODE and RESPMSG must all be present, since each !! throws on
                // null. The whole response bundle is also forwarded so the server receives every
                // SDK field.
                submitPaymentStatus(
                    orderId,
                    inResponse.getString("TXNID")!!,
                    inResponse.getString("STATUS")!!,
                    inResponse.getString("RESPCODE")!!,
                    inResponse.getString("RESPMSG")!!,
                    inResponse
                )
            }
        }
        PaytmPayment(activity).startPayment(txnBody, paymentListener)
    }

    private fun startPayment(paymentMethod: PaymentModeDialog.PaymentMethod) {
        val callback: ResponseCallback<PaymentInitiatedResponse?> =
            object : ResponseCallback<PaymentInitiatedResponse?> {
                // Responses other than sts == 1 are dropped, so neither gateway starts.
                override fun onSuccess(response: PaymentInitiatedResponse?) {
                    if (response != null && response.sts == 1) {
                        response.data.ORDER_ID
                        // Stored before either gateway starts, because the UPI and Paytm result
                        // handlers later read orderId from the field, not from this response.
                        orderId = response.data.ORDER_ID
                        if (paymentMethod == PaymentModeDialog.PaymentMethod.UPI) {
                            // amount.toString() sends Float text, so 250f becomes "250.0", the
                            // same value passed to the server below.
                            launchUpiIntent(amount.toString(), response.data.ORDER_ID)
                        } else {
                            // Each server field is copied under the key name the Paytm SDK
                            // expects, and ORDER_ID matches the value just stored in orderId.
                            val txnBody: MutableMap<String, String?> = HashMap()
                            txnBody["CALLBACK_URL"] = response.data.CALLBACK_URL
                            txnBody["CHANNEL_ID"] = response.data.CHANNEL_ID
                            txnBody["CHECKSUMHASH"] = response.data.CHECKSUMHASH
                            txnBody["CUST_ID"] = response.data.CUST_ID
                            txnBody["EMAIL"] = response.data.EMAIL
                            txnBody["INDUSTRY_TYPE_ID"] = response.data.INDUSTRY_TYPE_ID
                            txnBody["MID"] = response.data.MID
                            txnBody["MOBILE_NO"] = response.data.MOBILE_NO
                            txnBody["ORDER_ID"] = response.data.ORDER_ID
                            txnBody["TXN_AMOUNT"] = response.data.TXN_AMOUNT
                            txnBody["WEBSITE"] = response.data.WEBSITE

                            initPaytm(txnBody)
                        }
                    }
                }

                override fun onError(error: VolleyError?) {
                }
            }
        // The amount, society and apartment are sent both in the query string and as the request
        // params.
        val params = HashMap<String, String?>()
        params["amount"] = amount.toString()
        params["societyId"] = AppUtils.getInstance().getSocietyId(context)
        params["apartmentId"] = AppUtils.getInstance().selectedApartment.id
        val queryString: String = DoorUtilities.getInstance().urlEncodeUTF8(params)
        val request: ApiRequest<PaymentInitiatedResponse> = ApiRequest(
            ApiUrls.CLUB_PAYMENT_INITIATE + "?" + queryString,
            params,
            Request.Method.GET,
            callback,
            PaymentInitiatedResponse::class.java
        )
        request.executeWithLoader("Initiating payment...", fragmentManager)
    }

    /**
     * Returns a listener that routes the chosen payment method into startPayment, which is the
     * only entry into the payment flow in this class.
     */
    fun createPaymentMethodListener(): PaymentModeDialog.PaymentMethodListener? {
        return object : PaymentModeDialog.PaymentMethodListener {
            override fun onPaymentMethodSelected(selectedPaymentMethod: PaymentModeDialog.PaymentMethod) {
                startPayment(selectedPaymentMethod)
            }
        }
    }

    private fun submitPaymentStatus(
        orderId: String?,
        payTmTxnId: String,
        paymentStatus: String,
        responseCode: String,
        responseMsg: String,
        bundle: Bundle?
    ) {
        val params = HashMap<String, String?>()
        params["orderId"] = orderId
        params["payTmTxnId"] = payTmTxnId
        params["paymentStatus"] = paymentStatus
        params["responseCode"] = responseCode
        params["responseMsg"] = responseMsg
        // Bundle keys are added after the fixed fields, so a bundle key with the same name would
        // overwrite one. Each value must be a non-null String, since getString(key)!! throws
        // otherwise.
        if (bundle != null) {
            for (key in bundle.keySet()) {
                params[key] = bundle.getString(key)!!
            }
        }
        // Posted with the same params map that PaymentAcknowledgeCallback logs, so the analytics
        // event carries exactly what was sent.
        val speedRequest: ApiRequest<Response> = ApiRequest(
            ApiUrls.CLUB_PAYMENT_ACKNOWLEDGE,
            params,
            Request.Method.POST,
            PaymentAcknowledgeCallback(params),
            Response::class.java
        )
        speedRequest.executeWithLoader("Initiating payment...", fragmentManager)
    }

    /**
     * Reuses submitPaymentStatus with no bundle, so only the five fixed fields are posted for a
     * UPI payment.
     */
    private fun submitUpiStatus(
        orderId: String?,
        payTmTxnId: String,
        paymentStatus: String,
        responseCode: String,
        responseMsg: String
    ) {
        submitPaymentStatus(orderId, payTmTxnId, paymentStatus, responseCode, responseMsg, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A nested class, not an inner one, so it holds only the params map and no reference to the
     * fragment. It logs a success or failure event and changes no UI.
     */
    class PaymentAcknowledgeCallback(private val params: HashMap<String, String?>) :
        ResponseCallback<Response> {
        override fun onSuccess(response: Response) {
            AppUtils.getInstance().logEventWithExtras("clubPaymentAcknowledgeSuccess", params)
        }

        override fun onError(error: VolleyError?) {
            AppUtils.getInstance().logEventWithExtras("clubPaymentAcknowledgeFailed", params)
        }
    }
}
