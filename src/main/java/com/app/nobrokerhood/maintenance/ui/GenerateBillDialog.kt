/*
 * A dialog fragment that either asks the user to enter the latest AB code (and a DG AB code in
 * dual-source mode) or shows known codes with a button to generate the bill. newInstance packs
 * every setting into the arguments Bundle; onCreate copies them into fields, and onViewCreated
 * binds the views, wires the buttons and then calls setupViews to set visibility and text from
 * those fields. The generateBill flag decides both the layout and the button action: it calls
 * generateBillCallback directly, or it checks the entered codes and then calls submitCallback. The
 * host sets both callbacks as plain fields, so they are not part of the arguments.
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

class GenerateBillDialog : DialogFragment() {
    private lateinit var dialogTitleTextView: TextView
    private lateinit var oldAbCodeContainer: View
    private lateinit var oldDgAbCodeContainer: View
    private lateinit var newDgAbCodeLabelTextView: TextView
    private lateinit var oldABCodeTextView: TextView
    private lateinit var oldDgABCodeTextView: TextView
    private lateinit var newAbCodeLabelTextView: TextView
    private lateinit var newAbCodeEditText: EditText
    private lateinit var newAbCodeTextView: TextView
    private lateinit var newDgAbCodeContainer: View
    private lateinit var newDgAbCodeEditTextView: EditText
    private lateinit var newDgAbCodeTextView: TextView
    private lateinit var abCodeMessageTextView: TextView
    private lateinit var generateBillButton: Button

    private var oldAbCodeSkip = false
    private var oldAbCode: String? = null
    private var oldDgAbCode: String? = null
    private var newAbCode: String? = null
    private var newDgAbCode: String? = null
    private var dualSource = false
    private var generateBill = false
    /**
     * Serves as both the input cap and the exact length required on submit; for example, with 20,
     * a 19-character code is rejected with "Please enter 20-digit latest AB Code".
     */
    private var abCodeLength = 20
    private var latestAbCodeMsg = ""
    var submitCallback: ((String, String) -> Unit)? = null
    var generateBillCallback: (() -> Unit)? = null

    private fun setupViews() {
        // The filters stop typing beyond abCodeLength, so the submit check's length failure is in
        // practice a code that is too short.
        newAbCodeEditText.filters = arrayOf(InputFilter.LengthFilter(abCodeLength))
        newDgAbCodeEditTextView.filters = arrayOf(InputFilter.LengthFilter(abCodeLength))

        if (oldAbCodeSkip) {
            oldAbCodeContainer.visibility = View.GONE
            oldDgAbCodeContainer.visibility = View.GONE
        }

        // This runs after the skip check and overrides it: in dual-source mode the old DG
        // container is shown again even when oldAbCodeSkip hid it.
        if (dualSource) {
            oldDgAbCodeContainer.visibility = View.VISIBLE
            newDgAbCodeContainer.visibility = View.VISIBLE
        } else {
            oldDgAbCodeContainer.visibility = View.GONE
            newDgAbCodeContainer.visibility = View.GONE
        }

        oldABCodeTextView.text = oldAbCode
        oldDgABCodeTextView.text = oldDgAbCode
        // A known new code is shown read-only in the text view and the edit field is hidden; with
        // no code, the edit field stays visible for input.
        if (newAbCode.isNullOrEmpty()) {
            newAbCodeTextView.visibility = View.GONE
        } else {
            newAbCodeEditText.visibility = View.GONE
            newAbCodeTextView.text = newAbCode
        }

        if (newDgAbCode.isNullOrEmpty()) {
            newDgAbCodeTextView.visibility = View.GONE
        } else {
            newDgAbCodeEditTextView.visibility = View.GONE
            newDgAbCodeTextView.text = newDgAbCode
        }

        // Prefills the edit field even when it is hidden, so submitting sends the known code. The
        // DG field is prefilled the same way, but only in dual-source mode.
        newAbCodeEditText.setText(newAbCode)
        if (dualSource) newDgAbCodeEditTextView.setText(newDgAbCode)

        // Generate mode is a read-only summary, so the entry fields, the message and the title are
        // hidden whatever the earlier steps set.
        if (generateBill) {
            generateBillButton.setText(getString(R.string.generate_bill))
            generateBillButton.isEnabled = true
            generateBillButton.isClickable = true
            abCodeMessageTextView.visibility = View.GONE
            newAbCodeEditText.visibility = View.GONE
            newDgAbCodeEditTextView.visibility = View.GONE
            dialogTitleTextView.visibility = View.GONE

            // Old code rows with nothing to show are dropped, even if dual-source mode made the DG
            // row visible above.
            if (TextUtils.isEmpty(oldAbCode)) {
                oldAbCodeContainer.visibility = View.GONE
            }
            if (TextUtils.isEmpty(oldDgAbCode)) {
                oldDgAbCodeContainer.visibility = View.GONE
            }
        } else  {
            if (TextUtils.isEmpty(latestAbCodeMsg)) {
                abCodeMessageTextView.visibility = View.GONE
            } else {
                abCodeMessageTextView.text = latestAbCodeMsg
            }

            oldAbCodeContainer.visibility = View.GONE
            oldDgAbCodeContainer.visibility = View.GONE

            newAbCodeLabelTextView.visibility = View.GONE
            newDgAbCodeLabelTextView.visibility = View.GONE

            dialogTitleTextView.visibility = View.VISIBLE
            generateBillButton.isEnabled = true
            generateBillButton.isClickable = true
            generateBillButton.setText(getString(R.string.verify_latest_ab_code))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave the field defaults, which are single source, no skip, length 20,
        // verify mode and an empty message; a null message is stored as "".
        val args = arguments
        if (args != null) {
            dualSource = args.getBoolean("dual_source", false)
            oldAbCodeSkip = args.getBoolean("old_ab_code_skip", false)
            abCodeLength = args.getInt("ab_code_length", 20)
            oldAbCode = args.getString("old_ab_code")
            oldDgAbCode = args.getString("old_dg_ab_code")
            newAbCode = args.getString("new_ab_code")
            newDgAbCode = args.getString("new_dg_ab_code")
            generateBill = args.getBoolean("generate_bill", false)
            latestAbCodeMsg = args.getString("latest_ab_code_msg") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflatedView = inflater.inflate(
            R.layout.dialog_generate_bill, container,
            false
        )
        return inflatedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialogTitleTextView = view.findViewById(R.id.enter_latest_ab_code_dialog_title)
        oldAbCodeContainer = view.findViewById(R.id.ll_old_ab_code_container)
        oldABCodeTextView = view.findViewById(R.id.old_ab_code_text_view)
        oldDgAbCodeContainer = view.findViewById(R.id.ll_old_dg_ab_code_container)
        oldDgABCodeTextView = view.findViewById(R.id.old_dg_ab_code_text_view)

        newAbCodeLabelTextView = view.findViewById(R.id.new_ab_code_label)
        newAbCodeEditText = view.findViewById(R.id.new_ab_code_edit_text)
        newAbCodeTextView = view.findViewById(R.id.new_ab_code_text_view)
        newDgAbCodeContainer = view.findViewById(R.id.ll_new_db_ab_code_container)
        newDgAbCodeLabelTextView = view.findViewById(R.id.new_dg_ab_code_label)
        newDgAbCodeEditTextView = view.findViewById(R.id.new_dg_ab_code_edit_text)
        newDgAbCodeTextView = view.findViewById(R.id.new_dg_ab_code_text_view)

        abCodeMessageTextView = view.findViewById(R.id.ab_code_message_text_view)

        generateBillButton = view.findViewById(R.id.generate_bill_button)
        // The listener reads generateBill when it is clicked, but that value is fixed once
        // onCreate has run.
        generateBillButton.setOnClickListener {
            if (generateBill) {
                generateBillCallback?.invoke()
            } else {
                val abCodeText = newAbCodeEditText.text.toString()
                val dgAbCodeText = newDgAbCodeEditTextView.text.toString()
                // Checks run in order and stop at the first failure with a toast: AB empty, AB
                // wrong length, then, only in dual-source mode, the same two checks on the DG
                // code.
                if (abCodeText.isEmpty()) {
                    showToast("Please enter latest AB Code")
                    return@setOnClickListener
                }
                if (abCodeText.length != abCodeLength) {
                    showToast("Please enter $abCodeLength-digit latest AB Code")
                    return@setOnClickListener
                }
                if (dualSource) {
                    if (dgAbCodeText.isEmpty()) {
                        showToast("Please enter latest DG AB Code")
                        return@setOnClickListener
                    }
                    if (dgAbCodeText.length != abCodeLength) {
                        showToast("Please enter $abCodeLength-digit latest DG AB Code")
                        return@setOnClickListener
                    }
                }
                // Outside dual-source mode the DG text is passed without checks. The listener
                // itself does not dismiss the dialog after either callback.
                submitCallback?.invoke(newAbCodeEditText.text.toString(), newDgAbCodeEditTextView.text.toString())
            }
        }

        // Closing from here calls neither callback.
        view.findViewById<View>(R.id.cancel_image_view).setOnClickListener {
            dismiss()
        }

        // Must come last, because setupViews touches every lateinit view, and any view not yet
        // bound would throw.
        setupViews()
    }

    private fun showToast(message: String) {
        AppUtils.getInstance().showToast(message, activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The Bundle keys must match those read in onCreate; any key that is misspelled on either
         * side silently falls back to the default.
         */
        fun newInstance(
            oldAbCodeSkip: Boolean,
            dualSource: Boolean,
            abCodeLength: Int,
            oldAbCode: String?,
            oldDgAbCode: String?,
            newAbCode: String?,
            newDgAbCode: String?,
            generateBill: Boolean,
            latestAbCodeMsg: String
        ): GenerateBillDialog {
            val args = Bundle()
            val fragment = GenerateBillDialog()
            args.putBoolean("old_ab_code_skip", oldAbCodeSkip)
            args.putBoolean("dual_source", dualSource)
            args.putInt("ab_code_length", abCodeLength)
            args.putString("old_ab_code", oldAbCode)
            args.putString("old_dg_ab_code", oldDgAbCode)
            args.putString("new_ab_code", newAbCode)
            args.putString("new_dg_ab_code", newDgAbCode)
            args.putBoolean("generate_bill", generateBill)
            args.putString("latest_ab_code_msg", latestAbCodeMsg)
            fragment.arguments = args
            return fragment
        }
    }
}
