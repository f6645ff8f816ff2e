/*
 * Shows a full-screen consent dialog for one brand, filled from locally stored consent data, and
 * records the user's answer through an API call. onViewCreated loads the consent map, reads the
 * brand and supplier from the arguments, and then fills the views, so the arguments must be read
 * before populateConsentViews picks the brand entry. Continue sends an AGREE update only while the
 * checkbox is ticked, and the close icon sends DISAGREE; both use the tag "UpdateConsent". The API
 * answer arrives in onResult, which closes the dialog and passes the result to the listener, if
 * one was set.
 */
package com.app.nobrokerhood.fragments

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.app.nobrokerhood.R
import com.app.nobrokerhood.models.ConsentFirebaseObject
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.views.ApiService
import com.bumptech.glide.Glide

class ConsentDialogFragment : BaseDialogFragment(), ApiService.ResultCallback {
    /**
     * Consent entries keyed by brand name. While this is null, populateConsentViews leaves the
     * views as inflated.
     */
    private var consentObjects: Map<String, ConsentFirebaseObject>? = null
    /**
     * Default brand key and supplier; getBundleData replaces them only when the arguments carry
     * both values.
     */
    private var brandName = "NOBROKER"
    private var supplier = "HOOD"
    private lateinit var onConsentUpdateListener: ConsentUpdateListener

    interface ConsentUpdateListener {
        fun onConsentUpdated(result: Any?, tag: String?)
    }

    private fun populateConsentViews() {
        consentObjects?.let {
            // The map must hold an entry for brandName, because the !! throws otherwise.
            val consent = it.get(brandName)!!
            // Each image loads only when its URL is non-empty, so an empty URL leaves the layout's
            // image as it is.
            if (!TextUtils.isEmpty(consent.iconUrl)) Glide.with(requireView().findViewById<ImageView>(R.id.iv_title))
                    .load(consent.iconUrl)
                    .into(requireView().findViewById<ImageView>(R.id.iv_title))
            if (!TextUtils.isEmpty(consent.consent_icon_url)) Glide.with(requireView().findViewById<ImageView>(R.id.iv_consent_large))
                    .load(consent.consent_icon_url)
                    .into(requireView().findViewById<ImageView>(R.id.iv_consent_large))
            requireView().findViewById<TextView>(R.id.tv_consent_desc).text = consent.description
            requireView().findViewById<TextView>(R.id.tv_cb).text = String.format(getString(R.string.i_agree_to_terms_amp_conditions_of_nobroker_home_service), consent.app_name)
            // The checkbox label is first formatted with the app name, and then the phrase is
            // underlined within it.
            val spannableString = SpannableString(requireView().findViewById<TextView>(R.id.tv_cb).text)
            val index = requireView().findViewById<TextView>(R.id.tv_cb).text.indexOf("terms and conditions")
            // The phrase "terms and conditions" is 20 characters long, so a match at index 12
            // underlines characters 12 to 31 (end 32, exclusive).
            spannableString.setSpan(UnderlineSpan(), index, index + 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tv_cb).text = spannableString
            // Tapping the label logs an event and opens the brand's terms URL.
            requireView().findViewById<TextView>(R.id.tv_cb).setOnClickListener {
                AppUtils.getInstance().logEventForCategory("Tnc_consent_click")
                AppUtils.getInstance().openInChromeTab(activity, 123, consent.terms_condition_url)
            }
        }
    }

    private fun getBundleData() {
        val bundle = arguments ?: return
        // Both keys must be present; if either one is missing, neither default is replaced.
        if (!bundle.containsKey("brandName")) return
        if (!bundle.containsKey("supplier")) return
        brandName = bundle.getString("brandName")!!
        supplier = bundle.getString("supplier")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.consent_dialogue_nobroker_service, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, when the dialog's window exists, and stretches the window to fill
        // the screen in both directions.
        dialog?.let { it.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here: the brand from the arguments must be set before populateConsentViews
        // looks it up.
        consentObjects = AppUtils.getConsentData(activity)
        getBundleData()
        populateConsentViews()

        // While the box is unticked, a tap does nothing.
        requireView().findViewById<TextView>(R.id.tv_continue).setOnClickListener {
            if (requireView().findViewById<AppCompatCheckBox>(R.id.cb_tnc).isChecked) {
                ApiService(activity, this, "UpdateConsent").updateConsent(brandName, "AGREE", supplier)
            }
        }
        // Declining needs no tick and sends the same tag as agreeing, so onResult handles both
        // answers alike.
        requireView().findViewById<ImageView>(R.id.iv_cross).setOnClickListener { ApiService(activity, this, "UpdateConsent").updateConsent(brandName, "DISAGREE", supplier) }

        // The button background follows the checkbox: the green drawable when ticked, the disabled
        // drawable when not. With no activity, the background is cleared.
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_tnc).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) requireView().findViewById<TextView>(R.id.tv_continue).background = if (activity != null) ContextCompat.getDrawable(activity!!, R.drawable.green_button) else null
            else requireView().findViewById<TextView>(R.id.tv_continue).background = if (activity != null) ContextCompat.getDrawable(activity!!, R.drawable.disable_cell) else null
        }
    }

    fun setConsentUpdateListener(onConsentUpdateListener: ConsentUpdateListener) {
        this.onConsentUpdateListener = onConsentUpdateListener
    }

    override fun onResult(result: Any?, tag: String?) {
        // onConsentUpdateListener is lateinit, so reading it before setConsentUpdateListener is
        // called throws instead of yielding null. Its initialization is checked before it is
        // read.
        // The dialog is dismissed before the listener runs, so the callback sees it already
        // closing.
        dismiss()
        if (this::onConsentUpdateListener.isInitialized) {
            onConsentUpdateListener.onConsentUpdated(result, tag)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
