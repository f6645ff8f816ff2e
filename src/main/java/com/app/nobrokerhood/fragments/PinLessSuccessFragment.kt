/*
 * Shows a success bottom sheet that greets the user by name and closes on Done, on the close icon,
 * or by itself after five seconds. Callers use SuccessLauncher.show, which creates and shows the
 * sheet and logs an analytics event. onViewCreated wires the clicks and schedules the
 * auto-dismiss, and onDestroyView cancels it.
 */
package com.app.nobrokerhood.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.app.nobrokerhood.R
import com.app.nobrokerhood.utilities.AppUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PinLessSuccessFragment : BottomSheetDialogFragment(),View.OnClickListener{

    /**
     * Tied to the looper of the thread that creates the fragment; onViewCreated posts to it and
     * onDestroyView clears it.
     */
    private val autoDismissHandler = Handler()

    companion object SuccessLauncher {
        public fun show(fragmentManager: FragmentManager, tag :String){
            val dialogFragment = PinLessSuccessFragment()
            dialogFragment.show(fragmentManager,tag)
            // Logged on every show call, right after the show transaction is queued, not once the
            // sheet is visible.
            AppUtils.getInstance().logEvent("beacon","beacon_success")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pin_less_success_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.userNameTextView).setText(AppUtils.getInstance().getUserName(activity))
        view.findViewById<AppCompatTextView>(R.id.doneTextView).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.closeSuccessImageView).setOnClickListener(this)

        // Uses dismissAllowingStateLoss because the timer can fire after state is saved, when
        // plain dismiss would throw.
        autoDismissHandler.postDelayed(object : Runnable{
            override fun run() {
                dismissAllowingStateLoss()
            }
        },5000)
    }

    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when(v?.id){
            R.id.doneTextView ->{
              dismiss()
            }
            R.id.closeSuccessImageView -> dismiss()
        }
    }

    override fun onDestroyView() {
        // Passing null removes every pending callback, so the five-second dismiss cannot run after
        // the view is gone.
        autoDismissHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
