/*
 * Shows the reason-selection step of audio-call feedback and submits the result. onViewCreated
 * reads the key and AudioFeedback from the arguments. It then loads reason strings from
 * preferences, with a bundled JSON asset as the default, appends the free-text placeholder and
 * fills ReasonAdapter. Submit needs a checked reason or non-blank text; it stores the selection,
 * sends it through VoipUtil.writeFeedbackToApi and closes. Any other dismissal still sends the
 * feedback from onDismiss unless isFeedbackApiRequired was cleared, and each close path finishes
 * the host activity.
 */
package com.garroro.dialogFragment

import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garroro.VoipEvents
import com.garroro.VoipUtil
import com.garroro.adapter.ReasonAdapter
import com.garroro.models.AudioFeedback
import com.garroro.models.Reason
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.LinkedHashMap

class AudioCallFeedbackDialogFragment : DialogFragment(), View.OnClickListener {
    companion object {
        /**
         * Arguments survive fragment re-creation, unlike constructor parameters; getBundleData
         * reads them back under the same keys.
         */
        fun getInstance(firebaseKey: String, audioFeedback: AudioFeedback): AudioCallFeedbackDialogFragment {
            val fragment: AudioCallFeedbackDialogFragment = AudioCallFeedbackDialogFragment()
            val bundle: Bundle = Bundle()
            bundle.putString("KEY", firebaseKey)
            bundle.putParcelable("AUDIO_FEEDBACK", audioFeedback)
            fragment.arguments = bundle
            return fragment
        }
    }

    var firebaseKey: String? = null
    var audioFeedback: AudioFeedback? = null

    /**
     * Lazy, so the context is first read in onViewCreated, when the fragment is attached.
     */
    private val linearLayoutManager by lazy { LinearLayoutManager(context) }
    private val reasonAdapter = ReasonAdapter(ArrayList())
    /**
     * A successful submit clears this flag so that onDismiss does not send the feedback a second
     * time.
     */
    var isFeedbackApiRequired = true

    private fun getBundleData() {
        arguments?.run {
            firebaseKey = getString("KEY")
            audioFeedback = getParcelable("AUDIO_FEEDBACK")
        }
    }

    /**
     * Joins the asset's lines with no separator, which keeps the JSON intact as long as no string
     * value spans lines. On IOException it logs the exception and returns "".
     */
    private fun getDefaultReasons(): String {
        try {
            val DoorAppController: Application = DoorAppController.getInstance()
            val inputStream: InputStream = DoorAppController.getAssets().open("audio_call_reasons.json")
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            bufferedReader.close()
            return stringBuilder.toString()

        } catch (e: IOException) {
            Logger.logException(e)
        }
        return ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audio_call_feedback_dialog, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancel, back or an outside tap arrive here with the flag still true, so the feedback
        // goes out without any reasons set by this dialog.
        if (isFeedbackApiRequired)
            VoipUtil.writeFeedbackToApi(audioFeedback)
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBundleData()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = reasonAdapter
        }
        // The default is read from the asset on every call, even when the preference holds a
        // value; the string must be a JSON array of strings for Gson to parse it.
        val reasons: String = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), "pref_audio_call_reasons", getDefaultReasons())
        val audioReasons: ArrayList<String> = Gson().fromJson(reasons, object : TypeToken<ArrayList<String>>() {}.type)
        // Trailing item that the adapter shows as the free-text input row
        audioReasons.add("EditText")
        // Every reason starts unchecked, including the placeholder, and this is what keeps the
        // placeholder out of getSelectedReasons.
        val list: ArrayList<Reason> = ArrayList<Reason>(audioReasons.size)
        for (item in audioReasons) {
            list.add(Reason(item, false))
        }
        // The adapter copies the elements into its own list instead of keeping this one.
        reasonAdapter.updateList(list as ArrayList<kotlin.Any>)
        initListeners()
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(R.id.textViewCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textViewSubmit).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.textViewSubmit -> {
                VoipEvents.sendEvent(VoipEvents.CALL_FEEDBACK_SUBMIT_CLICKED)
                val anythingSelected = reasonAdapter.isAnythingSelected()
                if (!anythingSelected)
                    AppUtils.getInstance().showToast("Please select a reason", context)
                else if (anythingSelected) {
                    audioFeedback!!.selectedReasons = reasonAdapter.getSelectedReasons()
                    this.audioFeedback?.let { VoipUtil.writeFeedbackToApi(it) }
                    AppUtils.getInstance().showGreenToast("Thank you for giving feedback.", activity)
                    // Cleared before dismiss(), so the onDismiss that follows skips its own send.
                    isFeedbackApiRequired = false
                    // Records the submitted feedback as JSON through Logger.logException, wrapped
                    // in an Exception.
                    Logger.logException(Exception(Gson().toJson(audioFeedback)))
                    dismiss()
                    activity?.finish()
                }
            }

            R.id.textViewCancel -> {
                // Sends an empty parameter map with the close event. Dismissing here leaves
                // isFeedbackApiRequired true, so onDismiss still sends the feedback.
                val params: HashMap<String, Any> = LinkedHashMap()
                AppUtils.getInstance().logAnalyticsEvent("AUDIO", "AUDIO_REASON_CLOSE", params)
                dismiss()
                activity?.finish()
            }
        }
    }
}
