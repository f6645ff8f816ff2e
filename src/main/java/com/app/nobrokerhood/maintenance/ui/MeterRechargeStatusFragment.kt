/*
 * Displays the outcome of a meter recharge payment: amount, transaction id, date and time, payment
 * and recharge status, token number and a receipt link. The companion builders pack a transaction,
 * recharge details, receipt and flags into the fragment arguments, and onCreate unpacks them into
 * fields. onViewCreated then binds the views, fills them from those fields and attaches the
 * receipt presenter. Tapping the receipt link checks storage permission and hands the download to
 * the presenter; the AttachmentView overrides at the end are the callbacks it can use for
 * progress, preview, sharing and errors.
 */
package com.app.nobrokerhood.maintenance.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.app.nobrokerhood.R
import com.app.nobrokerhood.abcode.bill.ReceiptDownloader
import com.app.nobrokerhood.analytics.TaggedEventSink
import com.app.nobrokerhood.common.ApiClient
import com.app.nobrokerhood.common.orDefault
import com.app.nobrokerhood.fragments.ProgressDialogFragment
import com.app.nobrokerhood.models.Receipt
import com.app.nobrokerhood.models.RechargeDetails
import com.app.nobrokerhood.models.Transaction
import com.app.nobrokerhood.payment.listeners.AttachmentPresenter
import com.app.nobrokerhood.payment.listeners.AttachmentView
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.CurrencyFormatter
import com.app.nobrokerhood.utilities.Logger
import com.app.nobrokerhood.utilities.PaymentStatusColors
import java.io.File
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements AttachmentView so the presenter can drive the loading dialog and hand over a
 * downloaded receipt file.
 */
class MeterRechargeStatusFragment : Fragment(), AttachmentView {

    /**
     * Every view field is lateinit and assigned only in bindViews, so code that touches them must
     * run after onViewCreated has called it.
     */
    private lateinit var processingProgressBar: ProgressBar
    private lateinit var paymentProcessingLinearLayout: View
    private lateinit var paymentProcessingAmount: TextView
    private lateinit var headerAmountTextView: TextView
    private lateinit var totalAmountTextView: TextView
    private lateinit var transactionIdTextView: TextView
    private lateinit var transactionTimeTextView: TextView
    private lateinit var transactionDateTextView: TextView
    private lateinit var receiptNoTextView: TextView
    private lateinit var transactionStatusTextView: TextView
    private lateinit var billStatusTextView: TextView
    private lateinit var tokenNumberTextView: TextView
    private lateinit var paymentDetailsView: View
    private lateinit var viewReceiptTextView: View
    private lateinit var rechargeStatusTextView: TextView
    private lateinit var rechargeStatusLinearLayout: LinearLayout
    private lateinit var copyTokenNumberImageView: ImageView
    private lateinit var shareTokenNumberImageView: ImageView
    private lateinit var billTypeTextView: TextView
    private lateinit var tokenNumberContainerLinearLayout: View

    private lateinit var paymentStatusIconImageView: ImageView
    private lateinit var paymentStatusTextView: TextView

    /**
     * Argument-backed state, filled once in onCreate; rechargeDetails and transaction are nullable
     * because either builder may leave one out.
     */
    private var rechargeDetails : RechargeDetails? = null
    private var transaction: Transaction? = null
    private var receipt: Receipt? = null
    /**
     * When true the payment is still pending: the details section is hidden, the amount banner
     * shows and the back control is ignored.
     */
    private var paymentProcessing: Boolean = false
    /**
     * Kept as text and parsed only when shown; null or non-numeric text displays as zero.
     */
    private var processingAmount: String? = null

    private var presenter: AttachmentPresenter? = null
    /**
     * Read from the host activity's intent rather than the fragment arguments; downloadReceipt
     * does nothing while it is null.
     */
    private var societyId: String? = null

    /**
     * Shared by the date row and the "Paid on" / "failed on" bill text, so both render the same
     * day with English month names.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
    /**
     * KK is the 0–11 hour, so 13:05 renders as "01:05 PM".
     */
    private val timeFormat = SimpleDateFormat("KK:mm aa", Locale.ENGLISH)

    /**
     * A single dialog instance that showProgress and hideProgress both act on.
     */
    private val loadingDialog = ProgressDialogFragment()
    private val eventLogger = TaggedEventSink("MeterRecharge")
    /**
     * Gates the success and failure analytics events so they are logged only when the screen was
     * opened from the recharge flow.
     */
    private var rechargeOrigin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        societyId = activity?.intent?.getStringExtra("societyId")
        // Created here but attached only in onViewCreated, once the views exist.
        presenter = ReceiptDownloader(ApiClient(activity))

        // These keys must match the ones the companion builders write; a missing key leaves the
        // field null or false.
        val args = arguments
        args?.let {
            transaction = it.getParcelable("transaction")
            rechargeDetails = it.getParcelable("recharge_details")
            receipt = it.getParcelable("receipt_details")
            paymentProcessing = it.getBoolean("payment_processing",false)
            processingAmount = it.getString("processing_amount")
            rechargeOrigin = it.getBoolean("recharge_origin", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meter_recharge_payment_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: populateViews reads the lateinit views that bindViews assigns, and the
        // presenter is attached last so its callbacks find a filled screen.
        bindViews(view)
        populateViews()
        presenter?.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching with the view keeps presenter callbacks away from the views of a destroyed
        // layout.
        presenter?.detachView()
    }

    private fun bindViews(view: View) {
        processingProgressBar = view.findViewById(R.id.processingProgressbar)
        val progressDrawable = processingProgressBar.indeterminateDrawable
        // Tints the indeterminate spinner; activity!! assumes the fragment is attached, which
        // holds during onViewCreated.
        DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(activity!!, R.color.color_f5a623))
        paymentProcessingLinearLayout = view.findViewById(R.id.paymentProcessingLinearLayout)
        paymentProcessingAmount = view.findViewById(R.id.tv_payment_processing_amount)
        paymentDetailsView = view.findViewById(R.id.paymentLayout)
        viewReceiptTextView = view.findViewById(R.id.tv_view_receipt)
        rechargeStatusTextView = view.findViewById(R.id.tv_recharge_status)
        rechargeStatusLinearLayout = view.findViewById(R.id.ll_recharge_status)
        headerAmountTextView = view.findViewById(R.id.tv_amount)
        transactionStatusTextView = view.findViewById(R.id.tv_transaction_status)
        billStatusTextView = view.findViewById(R.id.tv_bill_status)
        transactionDateTextView = view.findViewById(R.id.tv_transaction_date)
        transactionTimeTextView = view.findViewById(R.id.tv_transaction_time)
        transactionIdTextView = view.findViewById(R.id.tv_transaction_id)
        receiptNoTextView = view.findViewById(R.id.tv_receipt_number)
        tokenNumberTextView = view.findViewById(R.id.tv_token_number)
        totalAmountTextView = view.findViewById(R.id.tv_total_amount)
        billTypeTextView = view.findViewById(R.id.tv_bill_type)
        paymentStatusIconImageView = view.findViewById(R.id.iv_payment_status_icon)
        paymentStatusTextView = view.findViewById(R.id.tv_payment_status)
        val descriptionTextView: TextView = view.findViewById(R.id.tv_transaction_status)
        val tokenNumberLayout: View = view.findViewById(R.id.ll_token_number)
        copyTokenNumberImageView = view.findViewById(R.id.iv_copy_token_number)
        shareTokenNumberImageView = view.findViewById(R.id.iv_share_token_number)
        tokenNumberContainerLinearLayout = view.findViewById(R.id.ll_token_number_container)

        copyTokenNumberImageView.setOnClickListener {
            copyTokenNumber()
            // The toast appears after the copy call even when there are no recharge details to
            // copy.
            AppUtils.getInstance().showGreenToast("Token number copied", view.context)
        }
        shareTokenNumberImageView.setOnClickListener {
            shareToken()
        }
        viewReceiptTextView.setOnClickListener {
            // Reads receipt and societyId at click time; if either id is missing the click does
            // nothing.
            downloadReceipt(receipt?.id, societyId)
        }
        view.findViewById<View>(R.id.parked_vehicle_back).setOnClickListener {
            // While a payment is processing, this back control does nothing, which keeps the user
            // on the pending screen.
            if (!paymentProcessing) {
                activity?.onBackPressed()
            }
        }
    }

    private fun populateViews() {
        if (paymentProcessing) {
            paymentDetailsView.visibility = View.GONE
            // "250.5" becomes 250.5f; null or unparseable text falls back to 0f.
            val amount = processingAmount?.toFloatOrNull() ?: 0f
            paymentProcessingAmount.text = CurrencyFormatter.formatRupees(amount, true)
            paymentProcessingLinearLayout.visibility = View.VISIBLE
        } else {
            paymentDetailsView.visibility = View.VISIBLE
            paymentProcessingLinearLayout.visibility = View.GONE
        }

        rechargeDetails?.let {
            // A null showTokenNumber still shows the token; only an explicit false or an empty
            // token hides the row. This code only ever hides the container, so otherwise the
            // layout's own visibility applies.
            if (it.rechargeTokenNumber.isNullOrEmpty() || it.showTokenNumber == false) {
                tokenNumberContainerLinearLayout.visibility = View.GONE
            }
            tokenNumberTextView.text = it.rechargeTokenNumber.orDefault()
            billTypeTextView.text = it.displayName.orDefault("NA")

            val rechargeStatus = it.rechargeStatus.orEmpty()
            // An unrecognised status maps to an empty message, which hides the whole recharge
            // status row.
            getStatusMessage(rechargeStatus).let {
                if (it.isEmpty()) {
                    rechargeStatusLinearLayout.visibility = View.GONE
                } else {
                    rechargeStatusLinearLayout.visibility = View.VISIBLE
                    rechargeStatusTextView.text = it
                }
            }
        }
        // Picks the transaction to show. The one nested in rechargeDetails comes first. If
        // rechargeDetails is absent, the token and status rows are hidden and the standalone
        // transaction argument is used. If rechargeDetails exists but has no transaction, trans is
        // null and the transaction section keeps its layout defaults.
        val trans = rechargeDetails?.transaction ?: if (rechargeDetails==null) {
            tokenNumberContainerLinearLayout.visibility = View.GONE
            rechargeStatusLinearLayout.visibility = View.GONE
            transaction
        } else null
        trans?.let {
            // Header and total show the same amount through the same formatter call.
            headerAmountTextView.text = CurrencyFormatter.formatRupees(it.amount, true)
            totalAmountTextView.text = CurrencyFormatter.formatRupees(it.amount, true)

            if (it.isCanViewReceipt) {
                viewReceiptTextView.visibility = View.VISIBLE
            } else if (!it.isCanViewReceipt) {
                viewReceiptTextView.visibility = View.GONE
            }

            transactionIdTextView.text = it.transactionNumber
            // transactionDate is treated as epoch milliseconds in text form; a non-numeric value
            // shows the current time instead. The same Date feeds the date row, the time row and
            // the bill status text.
            val date = Date(it.transactionDate.toLongOrNull() ?: System.currentTimeMillis())
            transactionDateTextView.text = dateFormat.format(date)
            transactionTimeTextView.text = timeFormat.format(date)
            // Inside run, value and enumValue are the payment status's own members: value is the
            // display text, enumValue selects the colour.
            it.paymentStatus?.run {
                transactionStatusTextView.text = value
                transactionStatusTextView.setTextColor(
                    PaymentStatusColors.getStatusColor(context, enumValue)
                )
            }
            // Only these three statuses set the header icon, header text and bill text; any other
            // status, or a null one, leaves them as the layout has them. Success and failure also
            // log an event when rechargeOrigin is set.
            when (it.paymentStatus?.enumValue) {
                "SUCCESS" -> {
                    if (rechargeOrigin) {
                        eventLogger.log("RechargeSuccess")
                    }
                    paymentStatusTextView.text = "Payment Successful"
                    paymentStatusIconImageView.setImageResource(R.drawable.ic_check_circle_green_24dp)
                    billStatusTextView.text = "Paid on ${dateFormat.format(date)}"
                }
                "UPI_SUBMITTED" -> {
                    paymentStatusTextView.text = "Payment Submitted"
                    billStatusTextView.text = "Payment Submitted"
                    paymentStatusIconImageView.setImageResource(R.drawable.ic_pending_approval)
                }
                "FAILED" -> {
                    if (rechargeOrigin) {
                        eventLogger.log("RechargeFailure")
                    }
                    paymentStatusTextView.text = "Payment Failed"
                    paymentStatusIconImageView.setImageResource(R.drawable.ic_rejected)
                    billStatusTextView.text = "Payment failed on ${dateFormat.format(date)}"
                }
            }
        }
        receipt?.let {
            receiptNoTextView.text = it.receiptNumber
        }
    }


    private fun copyTokenNumber() {
        eventLogger.log("TokenCopy")
        rechargeDetails?.let {
            // A null token is copied as an empty string.
            val token = it.rechargeTokenNumber.orEmpty()
            val clipboard =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "label" is only the clip's description; the token is the copied content.
            val clip = ClipData.newPlainText("label", token)
            clipboard.setPrimaryClip(clip)
        }

    }
    private fun downloadReceipt(receiptId: String?, societyId: String?) {
        // Both ids are needed for the download request; a missing one exits silently, without
        // asking for permission.
        if (receiptId == null || societyId == null) return
        if (AppUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            presenter?.downloadAttachment(receiptId, societyId)
        } else {
            // 34 is this fragment's own request code and must match the check in
            // onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 34)
        }
    }

    /**
     * Matching happens after English upper-casing, so "success" and "SUCCESS" give the same text;
     * any other status returns "", which populateViews treats as nothing to show.
     */
    private fun getStatusMessage(status: String): String {
        when(status.uppercase(Locale.ENGLISH)){
            "SUCCESS" -> return "Recharge is successful."
            "PAYMENT_SUCCESS_RECHARGE_INITIATE" -> return "Payment is successful and recharge is initiated."
            "PAYMENT_SUCCESS_RECHARGE_IN_PROGRESS" -> return "Payment successful and recharge is in progress."
            "PAYMENT_SUCCESS_RECHARGE_IN_FAILED" -> return "Please check recharge status after a while."
            else -> return ""
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are ignored here.
        if (requestCode == 34) {
            // 0 is PackageManager.PERMISSION_GRANTED; an empty result array is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                // Retries with the current receipt and society ids, so the download starts right
                // after the user grants access.
                downloadReceipt(receipt?.id, societyId)
            } else {
                AppUtils.getInstance().showToast("Permission denied", activity)
            }
        }
    }

    private fun shareToken() {
        eventLogger.log("TokenShare")
        rechargeDetails?.let {
            // The same token text goes into both the message body and the subject.
            val token = it.rechargeTokenNumber.orEmpty()
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Token Number : $token")
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Token Number : $token")
            startActivity(Intent.createChooser(shareIntent, "Share Token"))
        }
    }

    /*
     * Overridden methods of AttachmentView
     */
    override fun showAttachmentPreview(file: File?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority string must match a FileProvider registered for the app. The content URI
        // lets the viewer read the file without a raw file path. The !! operators assume an
        // attached fragment and a non-null file.
        val contentUri =
            FileProvider.getUriForFile(activity!!, "com.app.nobrokerhood.provider", file!!)
        intent.setDataAndType(contentUri, "application/pdf")
        // Without this read grant, the receiving PDF app could not open the content URI.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // resolveActivity returns null when no installed app can view PDFs; a toast is shown
        // instead of launching an intent that nothing handles.
        if (intent.resolveActivity(activity!!.packageManager) != null) startActivity(intent) else AppUtils.getInstance()
            .showToast("PDF reader app not available", activity)
    }

    override fun showAttachmentFile(file: File?) {
        val intent = Intent(Intent.ACTION_SEND)
        val contentUri =
            FileProvider.getUriForFile(activity!!, "com.app.nobrokerhood.provider", file!!)
        // The MIME type is guessed from the file name's extension; an unknown extension yields
        // null.
        intent.type = URLConnection.guessContentTypeFromName(file.name)
        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        startActivity(Intent.createChooser(intent, "Share File"))
    }

    override fun showAttachmentError() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), activity)
    }

    override fun showProgress() {
        val args = Bundle()
        args.putString("TITLE", "Please wait...")
        try {
            loadingDialog.arguments = args
            // Showing a DialogFragment can throw IllegalStateException, for example after the host
            // has saved its state; the exception is logged and the dialog is simply not shown.
            loadingDialog.show(fragmentManager!!, ProgressDialogFragment::class.java.simpleName)
        } catch (e: IllegalStateException) {
            Logger.logException(e)
        }
    }

    override fun hideProgress() {
        // Dismisses the same instance that showProgress displayed.
        loadingDialog.dismiss()
    }

    /*
     * Factory which creates and sets the arguments to the fragment
     */
    companion object Factory {
        /**
         * Writes every key onCreate reads. The explicit transaction is shown only when
         * rechargeDetails is null; otherwise the transaction nested in rechargeDetails takes
         * precedence.
         */
        fun newInstanceFromTransaction(transaction: Transaction?,
                                       rechargeDetails: RechargeDetails?,
                                       receipt: Receipt?,
                                       paymentProcessing: Boolean,
                                       processingAmount: String?,
                                       rechargeLaunch: Boolean): MeterRechargeStatusFragment {
            val args = Bundle()
            args.putParcelable("transaction", transaction)
            args.putParcelable("recharge_details", rechargeDetails)
            args.putParcelable("receipt_details", receipt)
            args.putBoolean("payment_processing", paymentProcessing)
            args.putString("processing_amount", processingAmount)
            // The caller's rechargeLaunch flag is stored under "recharge_origin", which gates the
            // success and failure events.
            args.putBoolean("recharge_origin", rechargeLaunch)
            val fragment = MeterRechargeStatusFragment()
            fragment.arguments = args
            return fragment
        }


        /**
         * Used when there is no transaction; the transaction is then taken from the recharge details.
         */
        fun newInstance( rechargeDetails: RechargeDetails?,
                                       receipt: Receipt?,
                                       paymentProcessing: Boolean,
                                       processingAmount: String?,
                                       rechargeLaunch: Boolean
        ): MeterRechargeStatusFragment {
            // With no "transaction" key written, a null rechargeDetails here leaves the
            // transaction section unfilled and hides the token and status rows.
            val args = Bundle()
            args.putParcelable("recharge_details", rechargeDetails)
            args.putParcelable("receipt_details", receipt)
            args.putBoolean("payment_processing", paymentProcessing)
            args.putString("processing_amount", processingAmount)
            args.putBoolean("recharge_origin", rechargeLaunch)
            val fragment = MeterRechargeStatusFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
