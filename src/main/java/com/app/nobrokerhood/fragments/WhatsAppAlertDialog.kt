/*
 * Dialog that asks the user to turn on WhatsApp alerts. Its title, message, button text and
 * optional image come from a config kept in PreferenceStore. The message is a format string whose
 * placeholder receives the signed-in user's phone number. Turning alerts on switches a
 * HomeActivity host to another bottom navigation tab. Both buttons close the dialog through the
 * overridden dismiss(), which records when the alert was last closed.
 */
package com.app.nobrokerhood.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.HomeActivity
import com.app.nobrokerhood.models.WhatsAppAlertConfig
import com.app.nobrokerhood.utilities.DoorUtilities
import com.bumptech.glide.Glide
import com.google.gson.Gson

class WhatsAppAlertDialog : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_whats_app_alert, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Done in onStart because the dialog's window exists by then. The width fills the
            // screen and the height follows the content, and the !! throws if the dialog has no
            // window.
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_cross).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_turn_on_alerts).setOnClickListener {
            // Here context is the host activity. Outside HomeActivity, a tap only dismisses the
            // dialog.
            if (context is HomeActivity) {
                // The static flag is set before the tab changes, so the flag is already true when
                // the tab switch happens.
                HomeActivity.isActive = true
                (context as HomeActivity).bottomNavigation.selectedItemId = R.id.action_item3
            }
            dismiss()
        }
        // Reads the config stored under whats_app_alert. The extra argument is the Gson JSON of a
        // config built from fixed English strings, and its message has one %s.
        var whatsAppAlertConfig: WhatsAppAlertConfig? = PreferenceStore.getInstance()
            .getObject(context, "whats_app_alert", Gson().toJson(WhatsAppAlertConfig("Get Alerts on WhatsApp", "Get instant updates and dues reminder on %s", "Turn on Alerts")), WhatsAppAlertConfig::class.java) as WhatsAppAlertConfig
        val alertTv = requireView().findViewById<TextView>(R.id.tv_alert_message)
        val user = DoorUtilities.getInstance().getUser(context)
        val person = user.person
        // The single placeholder takes the phone number. For example, with phone P, "Get instant
        // updates and dues reminder on %s" becomes "Get instant updates and dues reminder on P".
        alertTv.text = String.format(
            whatsAppAlertConfig!!.message,
            person.phone
        )
        requireView().findViewById<TextView>(R.id.tv_alert_title).text =
            whatsAppAlertConfig!!.title
        requireView().findViewById<TextView>(R.id.tv_turn_on_alerts).text =
            whatsAppAlertConfig!!.button_text
        // TextUtils.isEmpty also covers null, so a missing or blank URL keeps the icon the layout
        // already shows.
        if (!TextUtils.isEmpty(whatsAppAlertConfig!!.imageUrl)) {
            val iconFor_button =
                requireView().findViewById<ImageView>(R.id.iv_whatsApp_Big_icon)
            Glide.with(iconFor_button)
                .load(whatsAppAlertConfig!!.imageUrl)
                .into(iconFor_button)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss(). Because both buttons end here, each of those closes stores
        // the current epoch-millisecond time under alertShownTime.
        PreferenceStore.getInstance().putLong(context, "alertShownTime", System.currentTimeMillis())
    }

}
