/*
 * Hosts one of two audio-call feedback dialogs, chosen by the STATE extra: "RATING" shows
 * AudioCallRatingDialogFragment, and "REASONS" shows AudioCallFeedbackDialogFragment with the key
 * and feedback taken from the intent. Callers build the intent with one of the two companion
 * factories. onCreate sizes the window to full width with wrapped height, then reads the extras
 * and shows the dialog.
 */
package com.garroro.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity
import com.garroro.dialogFragment.AudioCallFeedbackDialogFragment
import com.garroro.dialogFragment.AudioCallRatingDialogFragment
import com.garroro.models.AudioFeedback

class FeedbackDialogActivity : ScreenshotFeedbackActivity() {
    var firebaseKey: String? = null
    var audioFeedback: AudioFeedback? = null

    companion object {
        /**
         * Carries only STATE and adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an
         * activity is started from a non-activity context; this suits "RATING", which reads no
         * other extra.
         */
        fun getFeedbackDialogActivityIntent(context: Context, state: String): Intent {
            val intent = Intent(context, FeedbackDialogActivity::class.java)
            intent.putExtra("STATE", state)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * Adds KEY and AUDIO_FEEDBACK, which the "REASONS" branch dereferences with !!, so that
         * state needs this overload; it sets no task flag.
         */
        fun getFeedbackDialogActivityIntent(context: Context, state: String, audioFeedback: AudioFeedback, firebaseKey: String): Intent {
            val intent = Intent(context, FeedbackDialogActivity::class.java)
            intent.putExtra("STATE", state)
            intent.putExtra("KEY", firebaseKey)
            intent.putExtra("AUDIO_FEEDBACK", audioFeedback)
            return intent
        }
    }

    private fun getIntentData() {
        intent?.run {
            hasExtra("STATE")

            firebaseKey = intent.getStringExtra("KEY")
            audioFeedback = intent.getParcelableExtra("AUDIO_FEEDBACK")

            when (intent?.getStringExtra("STATE")) {
                "RATING" -> {
                    val audioCallRatingDialogFragment = AudioCallRatingDialogFragment()
                    audioCallRatingDialogFragment.show(supportFragmentManager, AudioCallRatingDialogFragment::class.java.name)
                }

                "REASONS" -> {
                    // Copies the saved rating, or 5 if nothing is stored under key_rating_value,
                    // into the feedback before it is handed to the reasons dialog.
                    audioFeedback!!.rating = PreferenceStore.getInstance().getInt(applicationContext, "key_rating_value", 5)
                    val dialogFragment = AudioCallFeedbackDialogFragment.getInstance(firebaseKey!!, audioFeedback!!)
                    dialogFragment.show(supportFragmentManager, AudioCallFeedbackDialogFragment::class.java.name)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_dialog)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        getIntentData()
    }

}
