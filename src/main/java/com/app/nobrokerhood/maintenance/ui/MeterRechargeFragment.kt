/*
 * Shows a prepaid electricity meter's balance, grid and DG readings and last recharge, and lets
 * the resident recharge, download or generate a bill, and open bill-payment services.
 * BillsViewModel fetches bills for the apartment and society ids read from the host activity's
 * intent. Its uiState stream drives renderMeterDetails, and its bills stream caches the
 * PrepaidBillsData that click handlers and dialogs read later. Two presenters do the work:
 * billPresenter reports back through ReceiptListener and rechargePresenter through
 * PaymentFlowListener. Both are attached in onViewCreated and called again in onDestroyView, and
 * Razorpay or UPI results are forwarded to rechargePresenter.
 */
package com.app.nobrokerhood.maintenance.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.abcode.bill.AbCodeBillPresenterImpl
import com.app.nobrokerhood.abcode.bill.BillsViewModel
import com.app.nobrokerhood.abcode.bill.PrepaidBillsState
import com.app.nobrokerhood.abcode.bill.RechargePaymentPresenter
import com.app.nobrokerhood.activities.HybridGenericActivity
import com.app.nobrokerhood.adapters3.BbpsServiceAdapter
import com.app.nobrokerhood.analytics.TaggedEventSink
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.common.ApiClient
import com.app.nobrokerhood.models.BbpsFeatureDetails
import com.app.nobrokerhood.models.BbpsService
import com.app.nobrokerhood.models.PrepaidBillsData
import com.app.nobrokerhood.models.RazorPayInitiateResponse
import com.app.nobrokerhood.models.Receipt
import com.app.nobrokerhood.models.RechargeDetails
import com.app.nobrokerhood.models.SocietyFeatureEnum
import com.app.nobrokerhood.models.Transaction
import com.app.nobrokerhood.payment.listeners.PaymentFlowListener
import com.app.nobrokerhood.payment.listeners.PaymentListener
import com.app.nobrokerhood.payment.listeners.ReceiptListener
import com.app.nobrokerhood.payment.listeners.WalletListener
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.CurrencyFormatter
import com.app.nobrokerhood.utilities.PaytmPayment
import com.app.nobrokerhood.utilities.RazorPayPaymentActivity
import com.app.nobrokerhood.utilities.RazorPaySdkActivity
import com.app.nobrokerhood.utilities.UpiPaymentHelper
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.razorpay.PaymentData
import java.io.File
import java.util.Locale

/**
 * Implements the presenter and UPI callback interfaces so results come back here. Nearly every
 * callback uses apartmentId and societyId with !!, so it must run after onCreate has read them.
 */
class MeterRechargeFragment : Fragment(), ReceiptListener, PaymentFlowListener, UpiPaymentHelper.UpiPaymentListener {
    private lateinit var dgUsageView: View
    private lateinit var dgUsageTextView: TextView
    private lateinit var gridUsageView: View
    private lateinit var gridUsageTextView: TextView
    private lateinit var consumptionDetailsView: View
    private lateinit var errorView: View
    private lateinit var contentView: View
    private lateinit var refreshImageView: View
    private lateinit var lastRechargeView: View
    private lateinit var balanceAmountView: View
    private lateinit var balanceAmountTextView: TextView
    private lateinit var lastRechargeAmountTextView: TextView
    private lateinit var lastRechargeDateTextView: TextView
    private lateinit var balanceDetailsView: View
    private lateinit var shimmerFrameLayout: ShimmerFrameLayout
    private lateinit var retryButton: View
    private lateinit var meterCardView: CardView
    private lateinit var meterTitleTextView: TextView
    private lateinit var downloadBillTextView: TextView
    private lateinit var rechargeButtonTextView: TextView
    private lateinit var rechargeAmountEditText: EditText
    private lateinit var disableRechargeMessageTextView: TextView
    private lateinit var infoMessageTextView: TextView
    private lateinit var firstDivider: View
    private lateinit var secondDivider: View
    private lateinit var thirdDivider: View
    /**
     * Filled from the activity intent in onCreate and asserted non-null wherever used, so a
     * missing extra throws at the first fetch in onCreate.
     */
    private var apartmentId: String? = null
    private var societyId: String? = null
    /**
     * Latest payload delivered by viewModel.bills. It stays null until the first fetch arrives, so
     * readers use safe calls and fall back to null limits, false flags or empty strings.
     */
    private var prepaidBillsData: PrepaidBillsData? = null
    /**
     * Each showReceipt dismisses this dialog and then replaces it, so only one latest-code dialog
     * is tracked at a time.
     */
    private var latestAbCodeDialog: GenerateBillDialog? = null
    /**
     * Created by onShowDialog and dismissed at the start of showReceipt.
     */
    private var oldAbCodeMessageDialog: LastMonthAbCodeDialog? = null
    /**
     * Code-entry dialog shown by onAbCodeVerificationRequired and dismissed by onOrderCancelled.
     */
    private var oldAbCodeDialog: GenerateBillDialog? = null
    /**
     * Shown by onLoading and dismissed by onLoaded or onDestroy.
     */
    private var progressDialog: ProgressDialog2? = null
    /**
     * Typed by interface but built in onCreate as AbCodeBillPresenterImpl; it calls back through
     * ReceiptListener once attached in onViewCreated.
     */
    private var billPresenter: PaymentListener? = null
    /**
     * Built in onCreate as RechargePaymentPresenter around a PaytmPayment and the tracker; it
     * calls back through PaymentFlowListener.
     */
    private var rechargePresenter: WalletListener? = null
    /**
     * Receives every onActivityResult and starts UPI payments requested through onUpiResult.
     */
    private var activityResultHelper: UpiPaymentHelper? = null

    private lateinit var bbpsServicesRecyclerView: RecyclerView
    private lateinit var bbpsContainerView: View
    private lateinit var payBillUsingBbps: View
    private lateinit var bbpsRechargeTitleTextView: TextView
    private lateinit var bbpsRechargeSubTitleTextView: TextView
    /**
     * Set from the stored BBPS details in loadBbpsDetails; while it is null, tapping
     * payBillUsingBbps does nothing.
     */
    private var paymentUrl: String? = null

    // request code for the in-app Razorpay checkout
    private val requestCode = 23445
    /**
     * Stored when a Razorpay order arrives so that onActivityResult and the SDK callbacks can pass
     * the same id to onBalanceUpdated. It stays empty until the first order.
     */
    private var razorPayOrderId = ""

    /**
     * Every tap event logged here carries the "MeterRecharge" tag.
     */
    private val tracker = TaggedEventSink("MeterRecharge")

    /**
     * Scoped to this fragment and created on first access in onCreate, so the fetched state
     * outlives view recreation.
     */
    private val viewModel: BillsViewModel by lazy {
        ViewModelProviders.of(this).get(BillsViewModel::class.java)
    }

    companion object {
        /**
         * Arguments stay empty because the ids come from the activity intent, not from the bundle.
         */
        fun newInstance(): MeterRechargeFragment {
            val args = Bundle()
            val fragment = MeterRechargeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Starts the first fetch before any view exists. The LiveData observers attached later in
     * onViewCreated still receive the latest value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance and reused for every onLoading and onLoaded pair.
        progressDialog = ProgressDialog2(activity, "Please wait...")
        apartmentId = activity!!.intent.getStringExtra("apartmentId")
        societyId = activity!!.intent.getStringExtra("societyId")
        viewModel.fetchBills(apartmentId!!, societyId!!)
        billPresenter = AbCodeBillPresenterImpl(ApiClient(activity))
        rechargePresenter = RechargePaymentPresenter(PaytmPayment(activity), tracker)

        // Registers this fragment as the helper's listener, so UPI launch failures and results
        // arrive in the callbacks below.
        activityResultHelper = UpiPaymentHelper(this)
        activityResultHelper?.setListener(this@MeterRechargeFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are looked up and wired in onViewCreated through bindViews, not here.
        return inflater.inflate(R.layout.fragment_meter_recharge, container, false)
    }

    /**
     * Looks up every view and attaches click handlers. It must run before loadBbpsDetails and
     * observeViewModel, because both touch these lateinit views.
     */
    private fun bindViews(rootView: View) {
        firstDivider = rootView.findViewById(R.id.firstDivider)
        secondDivider = rootView.findViewById(R.id.secondDivider)
        thirdDivider = rootView.findViewById(R.id.thirdDivider)
        rechargeAmountEditText = rootView.findViewById(R.id.et_recharge_amount)
        meterCardView = rootView.findViewById(R.id.meterCardView)
        dgUsageView = rootView.findViewById(R.id.dg_usage_view)
        dgUsageTextView = rootView.findViewById(R.id.dg_usage_text_view)
        gridUsageView = rootView.findViewById(R.id.grid_usage_view)
        gridUsageTextView = rootView.findViewById(R.id.grid_usage_text_view)
        consumptionDetailsView = rootView.findViewById(R.id.consumptionDetails)
        errorView = rootView.findViewById(R.id.error_view)
        contentView = rootView.findViewById(R.id.content_view)
        refreshImageView = rootView.findViewById(R.id.refreshImageView)
        shimmerFrameLayout = rootView.findViewById(R.id.shimmerFrameLayout)
        lastRechargeView = rootView.findViewById(R.id.last_recharge_view)
        lastRechargeAmountTextView = rootView.findViewById(R.id.last_recharge_amount_text_view)
        lastRechargeDateTextView = rootView.findViewById(R.id.last_recharge_date_text_view)
        balanceAmountView = rootView.findViewById(R.id.balance_view)
        balanceAmountTextView = rootView.findViewById(R.id.balance_amount_text_view)
        retryButton = rootView.findViewById(R.id.tv_retry_button)
        meterTitleTextView = rootView.findViewById(R.id.tv_meter_title)
        downloadBillTextView = rootView.findViewById(R.id.downloadBillTextView)
        rechargeButtonTextView = rootView.findViewById(R.id.tv_recharge_button)
        disableRechargeMessageTextView = rootView.findViewById(R.id.rechargeDisabledTextView)
        balanceDetailsView = rootView.findViewById(R.id.balanceDetails)
        infoMessageTextView = rootView.findViewById(R.id.infoMessageTextView)

        bbpsServicesRecyclerView = rootView.findViewById(R.id.bbpsServicesRecyclerView)
        bbpsContainerView = rootView.findViewById(R.id.bbpsContainerView)
        payBillUsingBbps = rootView.findViewById(R.id.payBbpsTextView)
        bbpsRechargeTitleTextView = rootView.findViewById(R.id.bbpsRechargeTitleTextView)
        bbpsRechargeSubTitleTextView = rootView.findViewById(R.id.bbpsRechargeSubTitleTextView)


        // Refresh and retry both refetch the same bills; only the refresh tap is logged.
        refreshImageView.setOnClickListener {
            tracker.log("TapRefresh")
            viewModel.fetchBills(apartmentId!!, societyId!!)
        }

        retryButton.setOnClickListener {
            viewModel.fetchBills(apartmentId!!, societyId!!)
        }
        downloadBillTextView.setOnClickListener {
            downloadOrGenerateBill()
        }
        // Passes the raw typed text together with the payload's multiple-of and maximum limits,
        // and the flag show_AbCode_paymentPage == 1. Before the payload arrives, the limits are
        // null and the flag is false.
        rechargeButtonTextView.setOnClickListener {
            tracker.log("TapRecharge")
            rechargePresenter?.onStatusChanged(
                rechargeAmountEditText.text.toString(),
                prepaidBillsData?.data?.amt_multipleof,
                prepaidBillsData?.data?.max_amount,
                prepaidBillsData?.data?.show_AbCode_paymentPage == 1,
                societyId!!
            )
        }

        // Opens the stored BBPS payment page only after loadBbpsDetails has set a URL.
        payBillUsingBbps.setOnClickListener {
            if (paymentUrl != null) {
                HybridGenericActivity.openFromActivity(requireActivity(), paymentUrl!!)
            }
        }
    }

    /**
     * Chooses an action by comparing the button's current label, which renderMeterDetails sets
     * from downloadButtonLabel, against two string resources. A label matching neither does
     * nothing. Without write permission it requests it, and onRequestPermissionsResult calls this
     * method again on grant.
     */
    private fun downloadOrGenerateBill() {
        if (AppUtils.hasPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            when (downloadBillTextView.text) {
                getString(R.string.download_bill) -> {
                    tracker.log("DownloadMeterBill")
                    // The bill URL is handed on only when a payload has arrived; otherwise the tap
                    // is ignored.
                    prepaidBillsData?.let {
                        billPresenter?.onPaymentError(it.data.bill_url)
                    }
                }
                getString(R.string.generate_bill) -> {
                    tracker.log("GenerateBill")
                    tracker.log("BillVerifyABcode")
                    // The dual-source flag lowercases both meter_type and "DUAL_SOURCE" in the
                    // English locale, so "Dual_Source" gives true and a null meter_type gives
                    // false.
                    billPresenter?.onPaymentSuccess(
                        apartmentId!!,
                        societyId!!,
                        prepaidBillsData?.data?.meter_type?.lowercase(Locale.ENGLISH) == "DUAL_SOURCE".lowercase(
                            Locale.ENGLISH
                        ),
                        prepaidBillsData?.data?.bill_cnfg_id ?: "",
                        prepaidBillsData?.liveMeterCheck?.bill_type ?: ""
                    )
                }
            }
        } else {
            // The same request code is matched in onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 39305)
        }
    }

    /**
     * The observers are bound to the fragment, so they keep the UI, toasts and cached payload in
     * step with each fetch.
     */
    private fun observeViewModel() {
        viewModel.uiState.observe(this, Observer {
            it?.let {
                renderMeterDetails(it)
            }
        })
        viewModel.message.observe(this, Observer {
            // take() is called on each message wrapper, and only a non-null result is shown as a
            // toast.
            it?.take()?.let {
                AppUtils.getInstance().showToast(it, activity)
            }
        })
        viewModel.bills.observe(this, Observer {
            it?.let {
                // Null emissions are skipped, so an earlier payload stays cached.
                prepaidBillsData = it
            }
        })
    }

    /**
     * Maps each flag of the state onto view visibility and text. It is called for every uiState
     * emission, so every branch sets both the shown and the hidden case.
     */
    private fun renderMeterDetails(prepaidBillsUiState: PrepaidBillsState) {
        meterCardView.isVisible = prepaidBillsUiState.showCard
        contentView.isVisible = prepaidBillsUiState.showContentView
        // The shimmer animation is started only while loading and stopped when hidden, so it does
        // not run behind the content.
        if (prepaidBillsUiState.shimmerLoading) {
            shimmerFrameLayout.visibility = View.VISIBLE
            shimmerFrameLayout.startShimmer()
        } else {
            shimmerFrameLayout.visibility = View.GONE
            shimmerFrameLayout.stopShimmer()
        }
        gridUsageView.isVisible = prepaidBillsUiState.showGridReading
        dgUsageView.isVisible = prepaidBillsUiState.showDgReading
        errorView.isVisible = prepaidBillsUiState.showErrorView
        balanceAmountView.isVisible = prepaidBillsUiState.showBalanceView
        lastRechargeView.isVisible = prepaidBillsUiState.showLastRecharge
        // The download or generate button and the divider above it are shown and hidden together.
        if (prepaidBillsUiState.showDownloadBill) {
            downloadBillTextView.visibility = View.VISIBLE
            thirdDivider.visibility = View.VISIBLE
        } else {
            downloadBillTextView.visibility = View.GONE
            thirdDivider.visibility = View.GONE
        }
        // A disabled state turns off both click and enabled state and shows the server's reason;
        // enabling again hides that reason.
        if (prepaidBillsUiState.rechargeDisabled) {
            rechargeButtonTextView.isClickable = false
            rechargeButtonTextView.isEnabled = false
            disableRechargeMessageTextView.visibility = View.VISIBLE
            disableRechargeMessageTextView.text = prepaidBillsUiState.rechargeDisabledMsg
        } else {
            rechargeButtonTextView.isClickable = true
            rechargeButtonTextView.isEnabled = true
            disableRechargeMessageTextView.visibility = View.GONE
        }
        infoMessageTextView.text = prepaidBillsUiState.infoMessage
        secondDivider.apply {
            // The balance block and its divider appear if either the balance or the last recharge
            // is shown, and are hidden only when both are off.
            if (prepaidBillsUiState.showBalanceView || prepaidBillsUiState.showLastRecharge) {
                this.visibility = View.VISIBLE
                balanceDetailsView.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
                balanceDetailsView.visibility = View.GONE
            }
        }
        firstDivider.apply {
            // The consumption block follows the same rule for the DG and grid readings.
            if (prepaidBillsUiState.showDgReading || prepaidBillsUiState.showGridReading) {
                visibility = View.VISIBLE
                consumptionDetailsView.visibility = View.VISIBLE

            } else {

                visibility = View.GONE
                consumptionDetailsView.visibility = View.GONE

            }
        }
        dgUsageTextView.text = prepaidBillsUiState.dgReadingValue
        gridUsageTextView.text = prepaidBillsUiState.gridReadingValue
        // Non-numeric or null amounts format as zero. For example, "125.5" is passed as 125.5,
        // while "abc" becomes 0F.
        balanceAmountTextView.text = CurrencyFormatter.formatRupees(
            prepaidBillsUiState.balanceAmount?.toFloatOrNull() ?: 0F, true
        )
        lastRechargeAmountTextView.text = CurrencyFormatter.formatRupees(
            prepaidBillsUiState.lastRechargeAmount?.toFloatOrNull() ?: 0F, true
        )
        lastRechargeDateTextView.text = prepaidBillsUiState.lastRechargeDate
        meterTitleTextView.text = prepaidBillsUiState.meterTitle
        // This label is what downloadOrGenerateBill compares on the next tap.
        downloadBillTextView.text = prepaidBillsUiState.downloadButtonLabel
    }


    /**
     * Handles only the storage request made in downloadOrGenerateBill. A grant repeats the tap's
     * action at once; a denial or an empty result shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 39305) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadOrGenerateBill()
            } else {
                AppUtils.getInstance().showToast("Permission denied", activity)
            }
        }
    }

    /**
     * Dismisses both earlier dialogs, then shows a fresh code dialog that receives the old and new
     * codes. Its generate callback passes the received codes to onWalletRecharged. Its submit
     * callback passes the codes the user entered; those lambda parameters shadow the outer
     * newAbCode and newDgAbCode. Null codes and messages become empty strings.
     */
    override fun showReceipt(
        isSkipVisible: Boolean,
        dualSource: Boolean,
        oldAbCode: String?,
        oldDgAbCode: String?,
        newAbCode: String?,
        newDgAbCode: String?, message: String?, isReload: Boolean
    ) {
        oldAbCodeMessageDialog?.dismiss()
        latestAbCodeDialog?.dismiss()
        // HPL-integrated meters use source 21, all others 20
        val meterSource =
            if (prepaidBillsData?.liveMeterCheck?.com_key == "HPL_METER_INTEGRATION")
                21 else 20
        latestAbCodeDialog = GenerateBillDialog.newInstance(
            isSkipVisible,
            dualSource,
            meterSource,
            oldAbCode,
            oldDgAbCode,
            newAbCode,
            newDgAbCode,
            isReload,
            message ?: ""
        )
        latestAbCodeDialog?.generateBillCallback = {
            billPresenter?.onWalletRecharged(
                apartmentId!!,
                societyId!!,
                newAbCode ?: "",
                newDgAbCode ?: "",
                oldAbCode ?: "",
                oldDgAbCode ?: "",
                prepaidBillsData?.liveMeterCheck?.bill_type ?: "",
                prepaidBillsData?.liveMeterCheck?.com_key ?: ""
            )
        }
        latestAbCodeDialog?.submitCallback = { newAbCode, newDgAbCode ->
            billPresenter?.onOrderCreated(
                apartmentId!!,
                societyId!!,
                dualSource,
                newAbCode,
                newDgAbCode,
                oldAbCode ?: "",
                oldDgAbCode ?: "",
                prepaidBillsData?.liveMeterCheck?.bill_type ?: "",
                prepaidBillsData?.liveMeterCheck?.com_key ?: "",
                message ?: ""
            )
        }
        // Requires the fragment to be attached, because fragmentManager is asserted non-null.
        latestAbCodeDialog?.show(fragmentManager!!, "VerifyLatestAbCodeDialog")
    }

    /**
     * Shows the last-month code dialog without dismissing the others. Skip forwards the
     * latest-code message to showMessage; verify sends the entered codes and that message to
     * onTransferComplete.
     */
    override fun onShowDialog(message: String, latestAbCodeMessage: String, dualSource: Boolean) {
        val meterSource =
            if (prepaidBillsData?.liveMeterCheck?.com_key == "HPL_METER_INTEGRATION")
                21 else 20
        oldAbCodeMessageDialog =
            LastMonthAbCodeDialog.newInstance(
                message,
                dualSource,
                meterSource
            )
        oldAbCodeMessageDialog?.onSkip = {
            billPresenter?.showMessage(latestAbCodeMessage)
        }
        oldAbCodeMessageDialog?.onVerify = { abCode, dgAbCode ->
            billPresenter?.onTransferComplete(
                apartmentId!!,
                societyId!!,
                dualSource,
                abCode,
                dgAbCode,
                prepaidBillsData?.liveMeterCheck?.bill_type ?: "",
                prepaidBillsData?.liveMeterCheck?.com_key ?: "",
                latestAbCodeMessage
            )
        }
        oldAbCodeMessageDialog?.show(fragmentManager!!, "VerifyOldAbCodeDialog")
    }

    /**
     * Submitted, failed and successful UPI outcomes all reach onPayRequested with the same
     * arguments, so only the status string tells them apart.
     */
    override fun onPaymentSubmitted(userId: String?, orderId: String?, status: String?, amount: String?) {
        rechargePresenter?.onPayRequested(userId, orderId, status, amount)
    }

    override fun onPaymentFailed(userId: String?, orderId: String?, status: String?, amount: String?) {
        rechargePresenter?.onPayRequested(userId, orderId, status, amount)
    }

    override fun onPaymentSuccess(userId: String?, orderId: String?, status: String?, amount: String?) {
        rechargePresenter?.onPayRequested(userId, orderId, status, amount)
    }


    /**
     * Called when no UPI app on the device can take the payment intent.
     */
    override fun onLaunchFailed() {
        AppUtils.getInstance().showToast("No UPI app is available to make this payment", activity)
    }


    override fun onResponseMissing() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), activity)
    }

    /**
     * Closes the latest-code dialog and refetches so the screen reflects the current meter state.
     */
    override fun onRetry() {
        latestAbCodeDialog?.dismiss()
        viewModel.fetchBills(apartmentId!!, societyId!!)
    }


    /**
     * When submit is true the request goes to onRechargeRequested, otherwise to onWalletSuccess,
     * both with the amount from Float.toString (500f gives "500.0"). For any gateway other than 1,
     * a mode dialog comes first. ONLINE follows the same submit split, UPI goes to onWalletError,
     * and other or null choices do nothing.
     */
    override fun onAmountChanged(
        amount: Float,
        platformCharge: Float,
        submit: Boolean,
        expectedGateway: Int
    ) {
        // gateway 1 pays directly, any other lets the user pick a payment mode
        if (expectedGateway == 1) {
            if (submit) {
                rechargePresenter?.onRechargeRequested(
                    apartmentId!!,
                    societyId!!,
                    prepaidBillsData?.data?.sc_society_customer_id ?: "",
                    amount.toString(),
                    prepaidBillsData?.liveMeterCheck?.com_key ?: ""
                )
            } else {
                rechargePresenter?.onWalletSuccess(
                    apartmentId!!,
                    societyId!!,
                    prepaidBillsData?.data?.sc_society_customer_id ?: "",
                    amount.toString(),
                    prepaidBillsData?.liveMeterCheck?.com_key ?: ""
                )
            }
        } else {
            // The dialog needs a non-null context, so this throws if the fragment is detached.
            PaymentModeDialog(context!!, amount).apply {
                setListener(object : PaymentModeDialog.PaymentMethodListener {
                    override fun onPaymentMethodSelected(method: PaymentModeDialog.PaymentMethod?) {
                        if (method != null) {
                            when (method) {
                                PaymentModeDialog.PaymentMethod.ONLINE -> {
                                    if (submit) {
                                        rechargePresenter?.onRechargeRequested(
                                            apartmentId!!,
                                            societyId!!,
                                            prepaidBillsData?.data?.sc_society_customer_id ?: "",
                                            amount.toString(),
                                            prepaidBillsData?.liveMeterCheck?.com_key ?: ""
                                        )
                                    } else {
                                        rechargePresenter?.onWalletSuccess(
                                            apartmentId!!,
                                            societyId!!,
                                            prepaidBillsData?.data?.sc_society_customer_id ?: "",
                                            amount.toString(),
                                            prepaidBillsData?.liveMeterCheck?.com_key ?: ""
                                        )
                                    }
                                }
                                PaymentModeDialog.PaymentMethod.UPI -> {
                                    rechargePresenter?.onWalletError(
                                        apartmentId!!,
                                        societyId!!,
                                        prepaidBillsData?.data?.sc_society_customer_id ?: "",
                                        amount.toString(),
                                        prepaidBillsData?.liveMeterCheck?.com_key ?: ""
                                    )
                                }
                                else -> {

                                }
                            }
                        }
                    }
                })
            }.show()
        }
    }


    /**
     * Refetches first so the balance is current when the user comes back. It then replaces the
     * container with a status fragment built from the transaction and pushes it on the back stack.
     */
    override fun onTransactionDetails(
        transaction: Transaction?,
        details: RechargeDetails?,
        receipt: Receipt?
    ) {
        viewModel.fetchBills(apartmentId!!, societyId!!)
        val meterRechargeStatusFragment = MeterRechargeStatusFragment.newInstanceFromTransaction(
            transaction,
            details,
            receipt,
            false,
            null,
            true
        )
        activity?.supportFragmentManager?.beginTransaction()?.apply {
            replace(
                R.id.frame_maintenance_container,
                meterRechargeStatusFragment
            )
            // The back-stack entry is named, but the fragment gets no tag, so onBack's tag lookup
            // does not find this one.
            addToBackStack(MeterRechargeStatusFragment::class.java.simpleName)
            commit()
        }
    }

    /**
     * Opens each downloaded receipt through the same PDF viewer path.
     */
    override fun onReceiptDownloaded(pdfFile: File) {
        openPdf(pdfFile)
    }

    /**
     * Wraps the file in a content URI from the app's FileProvider authority, which has to match
     * the provider declared for the app. It grants read access so the viewer can open the URI, and
     * shows a toast when no installed app handles PDFs.
     */
    private fun openPdf(file: File) {
        val pdfIntent = Intent(Intent.ACTION_VIEW)
        pdfIntent.setDataAndType(
            FileProvider.getUriForFile(
                activity!!,
                "com.app.nobrokerhood.provider",
                file
            ), "application/pdf"
        )
        pdfIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        if (pdfIntent.resolveActivity(activity!!.packageManager) != null) {
            startActivity(pdfIntent)
        } else {
            AppUtils.getInstance().showToast("PDF reader app not available", activity)
        }
    }

    /**
     * Paired with onLoaded, which dismisses this dialog only if it is showing.
     */
    override fun onLoading() {
        progressDialog?.show()
    }


    /**
     * Asks for the current codes before a recharge. The dialog has skip visible, no prefilled
     * codes and no reload, and takes the dual-source flag from meter_type as in
     * downloadOrGenerateBill. On submit, the amount text is read at that moment, not when the
     * dialog opened.
     */
    override fun onAbCodeVerificationRequired() {
        val meterSource =
            if (prepaidBillsData?.liveMeterCheck?.com_key == "HPL_METER_INTEGRATION")
                21 else 20
        oldAbCodeDialog = GenerateBillDialog.newInstance(
            true,
            prepaidBillsData?.data?.meter_type?.lowercase(Locale.ENGLISH) ==
                    "DUAL_SOURCE".lowercase(Locale.ENGLISH),
            meterSource,
            null,
            null,
            null,
            null,
            false,
            ""
        )
        oldAbCodeDialog?.submitCallback = { abCode, dgAbCode ->
            rechargePresenter?.onTransactionSaved(
                rechargeAmountEditText.text.toString(),
                apartmentId!!, societyId!!, abCode,
                dgAbCode, prepaidBillsData?.liveMeterCheck?.bill_type ?: "",
                prepaidBillsData?.liveMeterCheck?.com_key ?: ""
            )
        }
        oldAbCodeDialog?.show(fragmentManager!!, "VerifyOldAbCodeDialog")
    }

    /**
     * Clears the typed amount so the next recharge starts empty.
     */
    override fun onComplete() {
        rechargeAmountEditText.setText("")
    }

    override fun onDismiss() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), activity)
    }

    override fun onLoaded() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Every result goes to the UPI helper first. For the Razorpay checkout request, the stored
     * order id is then sent to onBalanceUpdated whatever the result code, so success and cancel
     * are both settled by the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultHelper?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            rechargePresenter?.onBalanceUpdated(razorPayOrderId, societyId!!)
        }
    }

    /**
     * Dismisses the progress dialog so it is not left on screen after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
    }

    /**
     * Both presenter calls run each time the view is destroyed. The listeners are attached again
     * only when onViewCreated runs for a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        billPresenter?.onPaymentStart()
        rechargePresenter?.onWalletInit()
    }

    /**
     * Views must be bound before BBPS setup and the observers use them, and the presenters are
     * attached last so their callbacks find a ready view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        loadBbpsDetails();
        observeViewModel()
        billPresenter?.attachReceiptListener(this)
        rechargePresenter?.setPaymentFlowListener(this)
    }

    /**
     * Hides the BBPS block when no details are stored or they fail to parse, and then returns
     * early. Otherwise it sets the title and subtitle only when present, keeping the layout's text
     * when they are absent. The block is hidden when either the stored flag or the society
     * PAY_BILLS feature is off; that feature is checked only inside MaintenanceActivity. The URL
     * and enabled services are still loaded either way.
     */
    private fun loadBbpsDetails() {
        val isBbpsFeatureEnabled = if (activity is MaintenanceActivity) {
            AppUtils.isFeatureEnabled(SocietyFeatureEnum.PAY_BILLS.name, false);
        } else {
            false;
        }
        val bbpsDetailsJson = PreferenceStore.getInstance()
            .getString(DoorAppController.getInstance(), "bbps_details", null)
            ?: run {
                bbpsContainerView.visibility = View.GONE
                return
            };
        // A null parse result hides the block the same way as a missing preference.
        val bbpsFeatureDetails = Gson().fromJson(bbpsDetailsJson, BbpsFeatureDetails::class.java)
            ?: run {
                bbpsContainerView.visibility = View.GONE
                return
            };
        val title = bbpsFeatureDetails.title
        val subTitle = bbpsFeatureDetails.subTitle


        if (title != null) {
            bbpsRechargeTitleTextView.text = title
        }

        if (subTitle != null) {
            bbpsRechargeSubTitleTextView.text = subTitle
        }

        if (!bbpsFeatureDetails.isEnabled || !isBbpsFeatureEnabled) {
            bbpsContainerView.visibility = View.GONE
        }
        paymentUrl = bbpsFeatureDetails.url
        val services: MutableList<BbpsService> = mutableListOf<BbpsService>()
        // Only enabled services are kept; they are sorted by rank before display.
        for (bbpsService in bbpsFeatureDetails.data) {
            if (bbpsService.isEnabled) services.add(bbpsService)
        }

        setupBbpsServices(services.sortedWith(BbpsRankComparator()));
    }

    /**
     * Casts both items to BbpsService, so it can only sort BbpsService lists. compareValues puts
     * null ranks first, so ranks 3, null, 1 sort as null, 1, 3.
     */
    internal class BbpsRankComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as BbpsService).rank, (o2 as BbpsService).rank)
        }
    }

    private fun setupBbpsServices(items: List<BbpsService>) {
        // Lays the services out in three columns.
        bbpsServicesRecyclerView.layoutManager = GridLayoutManager(context, 3)
        val bbpsAdapter = BbpsServiceAdapter()
        bbpsAdapter.services = items
        bbpsServicesRecyclerView.adapter = bbpsAdapter
        // Each tile opens its own URL, not the shared paymentUrl.
        bbpsAdapter.onItemClick = ({
            HybridGenericActivity.openFromActivity(this.requireActivity(), it.url)
        })
    }

    /**
     * Removes the status fragment found under its simple class name. That tag is given only in
     * onOrderFailed.
     */
    override fun onBack() {
        val abCodeSuccessFragment =
            activity?.supportFragmentManager?.findFragmentByTag(MeterRechargeStatusFragment::class.java.simpleName)
        if (abCodeSuccessFragment != null) {
            activity?.supportFragmentManager?.beginTransaction()?.apply {
                remove(abCodeSuccessFragment)
                commit()
            }
        }
    }

    /**
     * Adds the failure status on top of this fragment, with no back-stack entry, under the tag
     * onBack looks up. commitAllowingStateLoss lets it commit even after the activity state is
     * saved.
     */
    override fun onOrderFailed(amount: String) {
        val meterRechargeStatusFragment = MeterRechargeStatusFragment.newInstance(
            null, null, true, amount, false
        )
        activity?.supportFragmentManager?.beginTransaction()?.apply {
            this.add(
                R.id.frame_maintenance_container,
                meterRechargeStatusFragment,
                MeterRechargeStatusFragment::class.java.simpleName
            )
            commitAllowingStateLoss();
        }
    }

    /**
     * Closes the code-entry dialog opened by onAbCodeVerificationRequired.
     */
    override fun onOrderCancelled() {
        oldAbCodeDialog?.dismiss();
    }

    /**
     * The order is asserted non-null and its id stored first. In-app checkout starts an activity
     * whose result returns through onActivityResult with requestCode. The SDK path instead calls
     * onBalanceUpdated from both its success and error callbacks.
     */
    override fun onRazorpayOrder(
        razorPayOrder: RazorPayInitiateResponse.RazorPayOrder?,
        razorPayExtraFields: RazorPayInitiateResponse.ExtraFields?,
        inAppCheckOut: Boolean
    ) {
        razorPayOrderId = razorPayOrder!!.id
        if (inAppCheckOut) {
            val intent = Intent(context, RazorPayPaymentActivity::class.java)
            intent.putExtra("extra.razorpayorder", razorPayOrder)
            intent.putExtra("extra.extra_fields", razorPayExtraFields)
            startActivityForResult(intent, requestCode)
        } else {
            RazorPaySdkActivity.startCheckout(
                activity,
                razorPayOrderId,
                razorPayOrder,
                object : RazorPaySdkActivity.RazorPayCallback {

                    override fun onPaymentSuccess(pid: String?, paymentData: PaymentData?) {
                        rechargePresenter?.onBalanceUpdated(razorPayOrderId, societyId!!)
                    }

                    override fun onPaymentError(
                        code: Int,
                        response: String?,
                        paymentData: PaymentData?
                    ) {
                        rechargePresenter?.onBalanceUpdated(razorPayOrderId, societyId!!)
                    }
                });
        }

    }

    /**
     * Starts the UPI app with the address, description and price supplied by the presenter.
     */
    override fun onUpiResult(vpa: String?, desc: String?, price: String?) {
        activityResultHelper?.startPayment(vpa, desc, price)
    }

    /**
     * Shows the presenter's error text directly as a toast.
     */
    override fun onError(msg: String?) {
        AppUtils.getInstance().showToast(msg, activity)
    }
}
