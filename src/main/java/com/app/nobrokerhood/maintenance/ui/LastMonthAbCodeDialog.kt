/*
 * Shows a dialog that asks for one or two old codes of a fixed length, checks them, and hands them
 * to callbacks the caller sets. newInstance stores the options in the fragment arguments, and
 * onCreate reads them back before any view exists. onViewCreated then binds the views, sets the
 * length limits and visibility, and wires the buttons. Verify checks the input and calls onVerify
 * without closing the dialog. Skip closes the dialog and then calls onSkip. The cross icon only
 * closes it.
 */
package com.app.nobrokerhood.maintenance.ui

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.nobrokerhood.R
import com.app.nobrokerhood.utilities.AppUtils

class LastMonthAbCodeDialog : DialogFragment() {

    /* PRIVATE PROPERTIES */
    private var message: String? = null
    private var dualSource: Boolean = false
    private var paymentAbCode: Boolean = false
    /**
     * Falls back to 20 when no argument is given. The same value drives both the input filters and
     * the exact-length checks.
     */
    private var abCodeLength = 20

    /* UI */
    private lateinit var oldAbCodeMessageTextView: TextView
    private lateinit var dgAbCodeContainer: View
    private lateinit var abCodeEditText: EditText
    private lateinit var dgAbCodeEditText: EditText
    private lateinit var verifyAbCodeButton: Button
    private lateinit var skipVerifyButton: Button

    /* CALLBACKS */
    var onVerify: ((abCode: String, dgAbCode: String) -> Unit)? = null
    var onSkip: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            message = it.getString(ARG_MESSAGE)
            dualSource = it.getBoolean(ARG_DUAL_SOURCE, false)
            // The 20 default only applies if the key is absent. newInstance always writes it.
            abCodeLength = it.getInt(ARG_AB_CODE_LENGTH, 20)
            paymentAbCode = it.getBoolean(ARG_PAYMENT_AB_CODE, false)
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_last_month_ab_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dgAbCodeContainer = view.findViewById(R.id.ll_dg_ab_code_container)
        dgAbCodeEditText = view.findViewById(R.id.dg_ab_code_edit_text)
        abCodeEditText = view.findViewById(R.id.ab_code_edit_text)
        verifyAbCodeButton = view.findViewById(R.id.verify_old_ab_code_button)
        oldAbCodeMessageTextView = view.findViewById(R.id.ab_code_message_text_view)
        skipVerifyButton = view.findViewById(R.id.skip_verify_old_ab_code_button)
        // LengthFilter stops input past abCodeLength, so the exact-length checks below in practice
        // reject only codes that are too short.
        dgAbCodeEditText.filters = arrayOf(InputFilter.LengthFilter(abCodeLength))
        abCodeEditText.filters = arrayOf(InputFilter.LengthFilter(abCodeLength))
        // In single-source mode the DG field is hidden and skipped by validation. Its text,
        // normally empty, is still passed to onVerify.
        if (!dualSource) {
            dgAbCodeContainer.visibility = View.GONE
        }
        // TextUtils.isEmpty treats both null and an empty string as empty, so a missing message
        // hides the text view.
        if (!TextUtils.isEmpty(message)) {
            oldAbCodeMessageTextView.text = message
        } else {
            oldAbCodeMessageTextView.visibility = View.GONE
        }
        // The dialog is dismissed first, so onSkip runs after dismissal has been requested.
        skipVerifyButton.setOnClickListener {
            dismiss()
            onSkip?.invoke()
        }
        verifyAbCodeButton.setOnClickListener {
            val abCode = abCodeEditText.text.toString()
            val dgAbCode = dgAbCodeEditText.text.toString()

            // Checks run in order and stop at the first failure. For example, with abCodeLength
            // 12, a 10-character code passes the empty check and then shows "Please enter 12-digit
            // old AB Code".
            if (abCode.isEmpty()) {
                showToast("Please enter old AB Code")
                return@setOnClickListener
            }
            if (abCode.length != abCodeLength) {
                showToast("Please enter $abCodeLength-digit old AB Code")
                return@setOnClickListener
            }
            if (dualSource) {
                if (dgAbCode.isEmpty()) {
                    showToast("Please enter old DG AB Code")
                    return@setOnClickListener
                }
                if (dgAbCode.length != abCodeLength) {
                    showToast("Please enter $abCodeLength-digit old DG AB Code")
                    return@setOnClickListener
                }
            }
            // The dialog stays open after a successful check, so closing it is left to the
            // onVerify handler.
            onVerify?.invoke(abCodeEditText.text.toString(), dgAbCodeEditText.text.toString())
        }


        view.findViewById<View>(R.id.cross_image_view).setOnClickListener {
            dismiss()
        }

        // In payment mode the skip button is hidden, leaving only verify or the cross.
        if (paymentAbCode) {
            skipVerifyButton.visibility = View.GONE
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showToast(message: String) {
        AppUtils.getInstance().showToast(message, activity)
    }

    companion object {
        private const val ARG_MESSAGE = "android.extras.msg"
        private const val ARG_DUAL_SOURCE = "android.extra.dual.source"
        private const val ARG_AB_CODE_LENGTH = "ab_code_length"
        private const val ARG_PAYMENT_AB_CODE = "payment_ab_code"

        fun newInstance(
            message: String?,
            dualSource: Boolean,
            abCodeLength: Int,
            paymentAbCode: Boolean = false
        ): LastMonthAbCodeDialog {
            // Because the options go into arguments, the framework restores them on recreation and
            // onCreate reads them back.
            val args = Bundle().apply {
                putString(ARG_MESSAGE, message)
                putBoolean(ARG_DUAL_SOURCE, dualSource)
                putInt(ARG_AB_CODE_LENGTH, abCodeLength)
                putBoolean(ARG_PAYMENT_AB_CODE, paymentAbCode)
            }
            return LastMonthAbCodeDialog().apply {
                arguments = args
            }
        }
    }

}
