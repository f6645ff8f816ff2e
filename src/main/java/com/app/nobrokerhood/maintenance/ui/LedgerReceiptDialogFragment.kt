/*
 * Shows one ledger entry as a full-width dialog and lets the user open its receipt as a PDF. The
 * entry travels as a parcelable argument from newInstance, is read back in onCreate, and is
 * written into the inflated views in onViewCreated; bindViews must run before bindLedgerDetails,
 * or the lateinit view fields are not yet set. The fragment is also the FileUploadView for an
 * InvoiceUploadPresenter created in onCreate, attached in onViewCreated and detached in
 * onDestroyView, and its callbacks swap the download button for a spinner and open the downloaded
 * file. A download first checks write-storage permission and, when it is missing, resumes from
 * onRequestPermissionsResult.
 */
package com.app.nobrokerhood.maintenance.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.app.nobrokerhood.R
import com.app.nobrokerhood.analytics.TaggedEventSink
import com.app.nobrokerhood.models.LedgerDetails
import com.app.nobrokerhood.adapters3.LedgerAdapter
import com.app.nobrokerhood.common.ApiClient
import com.app.nobrokerhood.payment.listeners.FileUploadView
import com.app.nobrokerhood.payment.listeners.InvoiceUploadPresenter
import com.app.nobrokerhood.abcode.bill.UrlFileDownloader
import com.app.nobrokerhood.utilities.AppUtils
import java.io.File

class LedgerReceiptDialogFragment : DialogFragment(), View.OnClickListener, FileUploadView {

    private lateinit var titleTextView: TextView
    private lateinit var voucherNumberTextView: TextView
    private lateinit var voucherDateTextView: TextView
    private lateinit var referenceNumberTextView: TextView
    private lateinit var invoiceNumberTextView: TextView
    private lateinit var invoiceNumberLabel: TextView
    private lateinit var narrationTextView: TextView
    private lateinit var totalAmountTextView: TextView
    private lateinit var downloadFrameLayout: FrameLayout
    private lateinit var downloadTextView: TextView
    private lateinit var downloadProgressBar: ProgressBar

    private lateinit var voucherNumberLinearLayout: View
    private lateinit var voucherDateLinearLayout: View
    private lateinit var invoiceNumberLinearLayout: View

    /**
     * Stays null when no arguments were set or the key was absent; every binding and download path
     * checks for null first.
     */
    private var ledgerDetails: LedgerDetails? = null
    private var presenter: InvoiceUploadPresenter? = null

    companion object {

        /**
         * Only permission results carrying this request code are handled; results with any other
         * code are ignored here.
         */
        private const val RC_PERMISSION_WRITE = 39305

        /**
         * Creates a new [LedgerReceiptDialogFragment].
         *
         * @param ledgerDetails The ledger details to be displayed in the receipt.
         * @return A new instance of the [LedgerReceiptDialogFragment] fragment.
         */
        fun newInstance(ledgerDetails: LedgerDetails): LedgerReceiptDialogFragment {
            val fragment = LedgerReceiptDialogFragment()

            val args = Bundle()
            // The key must match the one read in onCreate, or ledgerDetails stays null and nothing
            // is bound.
            args.putParcelable("ledger_details", ledgerDetails)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            ledgerDetails = it.getParcelable("ledger_details")
        }

        presenter = UrlFileDownloader(ApiClient(activity))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_ledger_receipt, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onViewCreated, so the presenter holds this view only while its
        // lateinit views exist.
        presenter?.detachView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RC_PERMISSION_WRITE) {
            // An empty grantResults array is how Android reports an interrupted request, so it
            // counts as a denial. On a grant, downloadReceipt runs again and now passes its
            // permission check.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadReceipt()
            } else {
                AppUtils.getInstance().showToast("Permission denied", activity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Setting the layout in onStart overrides the dialog window's default size: it spans the
        // screen width and only grows as tall as its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    private fun downloadReceipt() {
        // When permission is missing, nothing is downloaded yet; the request's result arrives in
        // onRequestPermissionsResult, which calls this method again.
        if (AppUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ledgerDetails != null) {
                // Passes the voucher name, receipt number and receipt URL of the current entry to
                // the presenter.
                ledgerDetails?.let { presenter?.uploadDocument(it.voucher_name, it.receipt_no,it.url) }
            }
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), RC_PERMISSION_WRITE
            )
        }
    }

    private fun bindLedgerDetails() {
        if (ledgerDetails != null) {
            val tranDate = ledgerDetails!!.tran_date
            val format = LedgerAdapter.isoDateFormat
            val displayFormat = LedgerAdapter.displayDateFormat

            // The date is parsed even for credit entries, whose date row is hidden below.
            val date = format.parse(tranDate)
            val formattedDate = displayFormat.format(date)

            titleTextView.text = ledgerDetails!!.voucher_name

            // A dc of "C" (in either case) marks a credit. Credits hide the voucher number and
            // date rows and reuse the invoice row as a cheque-number row, which is hidden too when
            // cheque_number is null. Any other dc value shows the voucher number, the formatted
            // date and bill_id.
            if (ledgerDetails!!.dc.equals("C", true)) {
                voucherNumberTextView.visibility = View.GONE
                voucherDateTextView.visibility = View.GONE
                voucherNumberLinearLayout.visibility = View.GONE
                voucherDateLinearLayout.visibility = View.GONE
                if (ledgerDetails!!.cheque_number != null) invoiceNumberTextView.text =
                    ledgerDetails!!.cheque_number
                else invoiceNumberLinearLayout.visibility = View.GONE
                invoiceNumberLabel.text = "Cheque No"
            } else {
                voucherNumberTextView.text = ledgerDetails!!.voucher_no
                voucherDateTextView.text = formattedDate
                invoiceNumberTextView.text = ledgerDetails!!.bill_id
            }

            referenceNumberTextView.text = ledgerDetails!!.reference_no
            narrationTextView.text = ledgerDetails!!.small_narration ?: ""

            if (ledgerDetails!!.dc.equals("C", true)) {
                // The rupee sign, the amount and a suffix are joined with no spaces; for example,
                // an amount of 1500 gives "₹1500(Cr)" for a credit and "₹1500(Dr)" otherwise.
                totalAmountTextView.text = "\u20B9" + ledgerDetails!!.amount + "(Cr)"
            } else {
                totalAmountTextView.text = "\u20B9" + ledgerDetails!!.amount + "(Dr)"
            }

            // The download area stays visible only when is_url is exactly "1"; null or any other
            // value hides it.
            if (ledgerDetails!!.is_url != "1") {
                downloadFrameLayout.visibility = View.GONE
            }
        }
    }

    private fun bindViews(view: View) {
        invoiceNumberLabel = view.findViewById(R.id.tv_invoice_no_label)

        downloadProgressBar = view.findViewById(R.id.downloadProgressBar)
        downloadFrameLayout = view.findViewById(R.id.downloadFrameLayout)

        voucherNumberTextView = view.findViewById(R.id.tv_voucher_no)
        voucherDateTextView = view.findViewById(R.id.tv_date)
        referenceNumberTextView = view.findViewById(R.id.tv_refernce_no)
        invoiceNumberTextView = view.findViewById(R.id.tv_invoice_no)
        narrationTextView = view.findViewById(R.id.tv_narration)
        totalAmountTextView = view.findViewById(R.id.tv_total_amount)
        titleTextView = view.findViewById(R.id.tv_bank_receipt_title)
        downloadTextView = view.findViewById(R.id.tv_download)

        voucherNumberLinearLayout = view.findViewById(R.id.ll_voucher_number)
        voucherDateLinearLayout = view.findViewById(R.id.ll_date)
        invoiceNumberLinearLayout = view.findViewById(R.id.ll_invoice_number)

        // The analytics event is logged on each tap, before the permission check, so it is
        // recorded even when the download does not start.
        downloadTextView.setOnClickListener {
            TaggedEventSink("Payment - Ledger View").log("LedgerDownloadButton")

            downloadReceipt()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        // The close icon is routed to onClick, which dismisses the dialog only for this view id.
        view.findViewById<ImageView>(R.id.iv_cross).setOnClickListener(this)

        bindLedgerDetails()

        presenter?.attachView(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.iv_cross) {
            dismiss()
        }
    }

    /**
     * Hiding the download text while the spinner shows also removes the clickable target, so it
     * cannot be tapped again until hideProgress runs.
     */
    override fun showProgress() {
        downloadProgressBar.visibility = View.VISIBLE
        downloadTextView.visibility = View.GONE
    }

    override fun hideProgress() {
        downloadProgressBar.visibility = View.GONE
        downloadTextView.visibility = View.VISIBLE
    }

    override fun showError() {
        // Only shows a toast; the button and spinner are switched back separately by hideProgress.
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), activity)
    }

    override fun showFile(file: File?) {
        val showPdfIntent = Intent(Intent.ACTION_VIEW)
        activity.let {
            // The file is shared through FileProvider under this authority, which must match a
            // provider declared for the app; the resulting content URI, together with the
            // read-grant flag, lets an external viewer open the PDF.
            val uri = FileProvider.getUriForFile(it!!, "com.app.nobrokerhood.provider", file!!)
            showPdfIntent.setDataAndType(uri, "application/pdf")
            showPdfIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // A null result means no installed app handles PDFs, so a toast is shown instead of
            // starting the intent.
            if (showPdfIntent.resolveActivity(it.packageManager) != null) {
                startActivity(showPdfIntent)
            } else {
                AppUtils.getInstance().showToast("PDF reader app not available", it)
            }
        }
    }
}
