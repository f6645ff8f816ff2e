/*
 * A dialog fragment that shows whether a payment succeeded, together with the paid amount.
 * onCreateView stores the inflated layout in rootView. onViewCreated then reads the success and
 * amount arguments and fills status text, icon, tint, info text and amount through the extension
 * properties, each of which calls findViewById again on every access. Only the okay view closes
 * the dialog.
 */
package com.app.nobrokerhood.maintenance.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.fragments.BaseDialogFragment
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.CurrencyFormatter

// The dialog layout's views, looked up on its root view.
private val View.okayTextView: TextView get() = findViewById(R.id.okayTextView)
private val View.paymentStatusTextView: TextView get() = findViewById(R.id.paymentStatusTextView)
private val View.paymentStatusImageView: ImageView get() = findViewById(R.id.paymentStatusImageView)
private val View.paymentInfoTextView: TextView get() = findViewById(R.id.paymentInfoTextView)
private val View.paidTextView: TextView get() = findViewById(R.id.paidTextView)
private val View.amountTextView: TextView get() = findViewById(R.id.amountTextView)

class PaymentResultDialog : BaseDialogFragment(), View.OnClickListener {
    private var success = false
    private var amount = 0f
    // Set in onCreateView, so onClick and onViewCreated depend on that having run first; any
    // earlier access throws.
    lateinit var rootView: View

    override fun onClick(v: View?) {
        if (v != null) {
            val id = v.id
            // Compares ids rather than view objects, so any clicked view whose id matches
            // okayTextView dismisses the dialog.
            if (id == rootView.okayTextView.id) {
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(
            R.layout.fragment_payment_success_failure_dialog,
            container, false
        )
        rootView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Each value is read only when its key is present, so missing arguments keep the
            // defaults and show a failed payment of 0.
            if (bundle.containsKey("success")) success = bundle.getBoolean("success")
            if (bundle.containsKey("amount")) amount = bundle.getFloat("amount")
        }
        rootView.okayTextView.setOnClickListener(this)
        // Only the failure branch changes paidTextView, to a red "Failed"; on success it keeps its
        // text from the layout. The success info text names the society selected for the current
        // activity.
        if (success) {
            rootView.paymentStatusTextView.text = "Payment Successful"
            rootView.paymentStatusImageView
                .setImageDrawable(resources.getDrawable(R.drawable.ic_check_circle_black_24dp))
            rootView.paymentStatusImageView.setColorFilter(resources.getColor(R.color.green))
            rootView.paymentInfoTextView.visibility = View.VISIBLE
            rootView.paymentInfoTextView.text =
                "Your Payment will be updated in your account ledger within 24 Hrs. Kindly Contact "+ AppUtils.getInstance().getSelectedSocietyName(
                    activity
                )+" accounts team in case of any discrepancy."

        } else {
            rootView.paymentStatusTextView.text = "Payment Failed"
            rootView.paymentStatusImageView
                .setImageDrawable(resources.getDrawable(R.drawable.ic_cancel_button))
            rootView.paymentStatusImageView.setColorFilter(resources.getColor(R.color.color_primary))
            rootView.paidTextView.text = "Failed"
            rootView.paidTextView.setTextColor(resources.getColor(R.color.red))
            rootView.paymentInfoTextView.visibility = View.GONE
        }
        // The amount is formatted in both branches, so a failed payment still shows the attempted
        // amount.
        rootView.amountTextView.text = CurrencyFormatter.formatRupees(amount, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
