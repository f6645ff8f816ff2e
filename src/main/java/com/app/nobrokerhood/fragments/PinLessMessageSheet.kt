/*
 * Bottom sheet that explains pinless entry, with a continue button that leads on to scanning and a
 * close button. show() builds the sheet with a single argument, displays it under the caller's tag
 * and logs an analytics event each time it is called. When the current society is commercial,
 * three text views get commercial strings in place of the layout's own text. Both buttons send
 * their clicks to onClick, which dismisses the sheet and, for continue, also opens the scanning
 * screen through the fragment manager.
 */
package com.app.nobrokerhood.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.app.nobrokerhood.R
import com.app.nobrokerhood.utilities.AppUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PinLessMessageSheet : BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        val bundleViewTypeMessage = "bundleViewTypeMessage"

        fun show(
            fragmentManager: FragmentManager,
            tag: String
        ) {
            val fragment = PinLessMessageSheet()
            val bundle = Bundle()
            // The key and the value of this argument are the same string, and nothing in this
            // class reads it back.
            bundle.putString(bundleViewTypeMessage, bundleViewTypeMessage)
            fragment.arguments = bundle
            fragment.show(fragmentManager, tag)
            // Logged right after show(), which only schedules the fragment transaction, so the
            // event counts requests to show the sheet.
            AppUtils.getInstance().logEvent("beacon", "beacon_message")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pin_less_message_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvContinue = requireView().findViewById<AppCompatTextView>(R.id.continueTextView)
        tvContinue?.setOnClickListener(this)

        // Only commercial societies change these texts; for any other society the layout's default
        // wording stays.
        if(AppUtils.isCurrentSocietyCommercial()){
            requireView().findViewById<AppCompatTextView>(R.id.tv_item_1).text = getString(R.string.reception)
            requireView().findViewById<AppCompatTextView>(R.id.tv_item_2).text = getString(R.string.entry_exit_gates)
            requireView().findViewById<AppCompatTextView>(R.id.tv_pinless_entry__message).text = getString(R.string.commercial_pin_less_entry)
        }
        requireView().findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.continueTextView -> {
                dismiss()
                // The manager is read after dismiss(). If it is null, nothing is launched.
                // Otherwise the scanning screen is shown with an empty tag.
                fragmentManager?.let { PinLessScanningFragment.ScanningLauncher.show(it,"") }
            }
            R.id.closeImageView -> {
                dismiss()
            }
        }

    }

}
