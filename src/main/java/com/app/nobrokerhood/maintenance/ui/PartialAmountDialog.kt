/*
 * Lets the user pay either the full total or a typed amount from a bottom sheet. setupViews wires
 * the two radio buttons and two tappable rows to setAmountMode, which keeps the buttons exclusive
 * and shows the amount field only for the typed option. On Continue, validateAmount fills amount
 * and customAmount from the chosen option and, if the checks pass, the listener receives them and
 * the sheet closes. DecimalInputFilter caps typed digits by the configured limit.
 */
package com.app.nobrokerhood.maintenance.ui

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.common.RadioGroupManager
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.CurrencyFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.regex.Matcher
import java.util.regex.Pattern

class PartialAmountDialog() : BottomSheetDialogFragment() {
    // The total is kept in the arguments, so the fragment manager can make the sheet again
    // through the no-argument constructor, for example after the screen turns.
    constructor(context: Context, totalAmount: Float) : this() {
        arguments = Bundle().apply { putFloat("total_amount", totalAmount) }
    }

    /**
     * Read from the arguments on each access; requireArguments throws if the sheet was built
     * without any.
     */
    private val totalAmount: Float
        get() = requireArguments().getFloat("total_amount")

    interface AmountSelectionListener {
        fun onAmountSelected(amount: Float, customAmount: String?)
    }
    /**
     * Set only via setListener; while null, Continue neither validates nor closes the sheet.
     */
    private var listener: AmountSelectionListener? = null
    private var customAmount: String? = null
    /**
     * Overwritten in setupViews from the partial_payment_limit preference; its decimal length sets
     * the integer digits the field accepts, so 999999 gives 6.
     */
    private var amountLimit = 6

    private fun setupViews() {
        val radioGroupManager = RadioGroupManager()
        radioGroupManager.addButtons(
            requireView().findViewById(R.id.rb_total_amount),
            requireView().findViewById(R.id.rb_other_amount)
        )

        // Checked before this code attaches its change listeners, so setAmountMode does not run
        // here and the amount field keeps its layout visibility.
        requireView().findViewById<RadioButton>(R.id.rb_total_amount).isChecked = true

        // setAmountMode resets both buttons, but a button notifies only on a real change, so the
        // chain ends: checking other calls setAmountMode(true), unchecking total calls it again
        // with true, and nothing further changes.
        requireView().findViewById<RadioButton>(R.id.rb_other_amount).setOnCheckedChangeListener { _, isChecked ->
            setAmountMode(isChecked)
        }

        requireView().findViewById<RadioButton>(R.id.rb_total_amount).setOnCheckedChangeListener { _, isChecked ->
           setAmountMode(!isChecked)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_upi).setOnClickListener {
            setAmountMode(false)
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_amount_other).setOnClickListener {
            setAmountMode(true)
        }


        requireView().findViewById<Button>(R.id.btn_continue).setOnClickListener {
            listener?.also {listener->
                if(validateAmount()){
                    listener.onAmountSelected(amount.toFloat(), customAmount)
                    dismiss()
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_total_amount).text =  getString(R.string.total_amount, "" + CurrencyFormatter.formatRupees(totalAmount, false))
        requireView().findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener { dismiss() }

        amountLimit = PreferenceStore.getInstance().getInt(activity, "partial_payment_limit", 999999)
        val etAmount = requireView().findViewById<AppCompatEditText>(R.id.et_amount)
        etAmount.filters = arrayOf(DecimalInputFilter(amountLimit.toString().length, 2))

    }

    /**
     * Rereads the limit and checks the typed text in order: blank or non-numeric, below 1, above
     * the limit; with the default 999999, 0.5 fails the minimum and 1000000 the maximum, and only
     * the first failure shows a toast.
     */
    private fun validateAmount(): Boolean {
        val partialPaymentLimit = PreferenceStore.getInstance().getInt(activity, "partial_payment_limit", 999999)
        var valid = true
        val rbOther = requireView().findViewById<RadioButton>(R.id.rb_other_amount)
        if (rbOther.isChecked) {
            val amountTxt = requireView().findViewById<AppCompatEditText>(R.id.et_amount)
            amount = amountTxt.text.toString()
            when {
                amount.isBlank() || amount.toFloatOrNull() == null -> {
                    AppUtils.getInstance().showToast(getString(R.string.toast_please_enter_amount),activity)
                    valid = false
                }
                amount.toFloat() < 1 -> {
                    AppUtils.getInstance().showToast(getString(R.string.toast_minimum_amount),activity)
                    valid = false
                }
                amount.toFloat() > partialPaymentLimit -> {
                    AppUtils.getInstance().showToast("Please enter amount less than " + partialPaymentLimit,activity)
                    valid = false
                }
            }
            customAmount = amount
        } else {
            if (requireView().findViewById<RadioButton>(R.id.rb_total_amount).isChecked) {
                // Float.toString turns a total of 1500 into 1500.0; a null customAmount tells the
                // listener nothing was typed.
                amount = totalAmount.toString()
                customAmount = null
            }
        }
        return valid
    }

    /**
     * Sent by Continue; validateAmount overwrites it unless neither button is checked.
     */
    private var amount: String = "0.00"
    fun setAmountMode(isOtherAmount: Boolean) {
        if (isOtherAmount) {
            requireView().findViewById<AppCompatEditText>(R.id.et_amount).visibility = View.VISIBLE
            requireView().findViewById<RadioButton>(R.id.rb_total_amount).isChecked = false
            requireView().findViewById<RadioButton>(R.id.rb_other_amount).isChecked = true
        } else {
            // IME_ACTION_DONE is sent before the field is hidden.
            requireView().findViewById<AppCompatEditText>(R.id.et_amount).onEditorAction(EditorInfo.IME_ACTION_DONE)
            requireView().findViewById<AppCompatEditText>(R.id.et_amount).visibility = View.GONE
            requireView().findViewById<RadioButton>(R.id.rb_total_amount).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rb_other_amount).isChecked = false
        }
    }

    fun setListener(onClickListener: AmountSelectionListener) {
        listener = onClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_partial_amount, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * The pattern is matched against dest, the text before the edit, so each accepted text can
     * still take one more character, hence both counts minus one. With 6 and 2 it allows up to 5
     * digits plus an optional point and one digit, a lone point, or nothing: 12345 lets a sixth
     * digit in, then 123456 fails and every insertion is refused, while 12.3 still takes a second
     * decimal.
     */
    class DecimalInputFilter(integerDigits: Int, decimalDigits: Int) :
        InputFilter {
        private var pattern: Pattern = Pattern.compile(
            "[0-9]{0," + (integerDigits - 1) + "}+((\\.[0-9]{0," + (decimalDigits - 1) + "})?)||(\\.)?"
        )

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val matcher: Matcher = pattern.matcher(dest)
            // An empty result drops the inserted text; null keeps the edit unchanged.
            return if (!matcher.matches()) "" else null
        }
    }

    /**
     * Same check as DecimalInputFilter, but the text must begin with a fixed character and a space
     * before the digits.
     */
    class RupeeInputFilter(integerDigits: Int, decimalDigits: Int) :
        InputFilter {
        private var pattern: Pattern = Pattern.compile(
            "\u20b9 [0-9]{0," + (integerDigits - 1) + "}+((\\.[0-9]{0," + (decimalDigits - 1) + "})?)||(\\.)?"
        )

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val matcher: Matcher = pattern.matcher(dest)
            return if (!matcher.matches()) "" else null
        }
    }


}
