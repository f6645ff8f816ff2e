/*
 * Shows a bottom sheet where the user types a payment amount or taps one of three preset amounts
 * that fill the same field. Continue accepts the text only when it is non-empty and parses to a
 * number above zero. It then dismisses the sheet, looks up a ClubPaymentFragment in the same
 * fragment manager, stores the amount on it, and opens a PaymentModeDialog whose listener comes
 * from that fragment. A blank or non-positive amount leaves the sheet open with an error on the
 * field.
 */
package com.app.nobrokerhood.maintenance.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.app.nobrokerhood.R
import com.app.nobrokerhood.utilities.Logger
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ClubPayNowDialog: BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var rootView: View
    private val logTag = "ClubPayNowDialog"
    
    /**
     * rootView is set here and every later lookup goes through it, so onViewCreated and onClick
     * rely on this running first.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_club_pay_now_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView.findViewById<ImageView>(R.id.closeImageView).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.firstAmountTextView).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.secondAmountTextView).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.thirdAmountTextView).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.continueTextView).setOnClickListener(this)
    }

    private fun setPayNowAmount(amount: String) {
        rootView.findViewById<EditText>(R.id.payNowEditText).setText(amount)
    }

    /**
     * Each branch compares the clicked view's id with the id of a view fetched from rootView, so
     * matching is by resource id. A null view gives a null id and matches no branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            rootView.findViewById<ImageView>(R.id.closeImageView).id -> dismiss()
            // Preset taps only overwrite the field text. The value is read from the field again on
            // Continue, so a preset can still be edited by hand before continuing.
            rootView.findViewById<TextView>(R.id.firstAmountTextView).id -> setPayNowAmount("2000")
            rootView.findViewById<TextView>(R.id.secondAmountTextView).id -> setPayNowAmount("5000")
            rootView.findViewById<TextView>(R.id.thirdAmountTextView).id -> setPayNowAmount("10000")
            rootView.findViewById<TextView>(R.id.continueTextView).id -> {
                val amount = rootView.findViewById<EditText>(R.id.payNowEditText).text.toString()
                if (amount.isNotEmpty() && amount.toFloat() > 0) {
                    Logger.debug(logTag, "process with flow")
                    dismiss()
                    var fragment: ClubPaymentFragment? = null
                    // If several ClubPaymentFragment instances are present, the last one in the
                    // list is used.
                    for (frag in fragmentManager!!.fragments) {
                        if (frag is ClubPaymentFragment) {
                            fragment = frag
                        }
                    }
                    val bottomSheetDialog =
                        context?.let { PaymentModeDialog(it, rootView.findViewById<EditText>(R.id.payNowEditText).text.toString().toFloat()) }

                    if(fragment != null) {
                        fragment.amount = rootView.findViewById<EditText>(R.id.payNowEditText).text.toString().toFloat()
                        bottomSheetDialog?.setListener(fragment.createPaymentMethodListener())
                    }
                    bottomSheetDialog?.show()
                } else {
                    rootView.findViewById<EditText>(R.id.payNowEditText).error = "Amount is required"
                }
            }
        }
    }
}
