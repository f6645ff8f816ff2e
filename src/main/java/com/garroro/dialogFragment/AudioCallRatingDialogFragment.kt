/*
 * Shows a five-star rating prompt as a dialog, saves the chosen score and then routes it.
 * onViewCreated wires the click targets, and onClick turns each tap into a rating from 1 to 5 or a
 * "not now" exit. fillRating repaints the stars and calls storeRating, which waits 300 ms on a
 * main-thread handler before saving and routing. The ratingCount field and the handler are shared
 * between the tap path and the delayed callback. Every way of closing the dialog goes through
 * onDismiss, which cancels any pending callback and finishes the host activity.
 */
package com.garroro.dialogFragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.utilities.AppUtils
import com.garroro.VoipEvents
import com.garroro.VoipUtil
import com.garroro.activities.FeedbackDialogActivity
import com.garroro.models.AudioFeedback

/**
 * Acts as its own click listener, so onClick tells the sources apart only by view id.
 */
class AudioCallRatingDialogFragment : DialogFragment(), View.OnClickListener {
    /**
     * Holds the star count of the most recent tap. It stays 0 until the first tap, and it is only
     * read by the delayed callback after fillRating has set it, so the callback sees a value from
     * 1 to 5.
     */
    private var ratingCount: Int = 0

    /**
     * Runs on the main Looper, so the delayed callback can touch views and start activities.
     * storeRating clears it before each post, so at most one callback is pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Passes attachToRoot false because DialogFragment attaches the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.fragment_audio_call_rating_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, because initListeners looks up views through requireView(),
        // which throws if there is no view yet.
        initListeners()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Passing null removes every pending callback and message. A rating tapped less than 300
        // ms before the dialog closes (by "not now", back or outside touch) is then never stored
        // or sent.
        handler.removeCallbacksAndMessages(null)
        // Ends the host activity however the dialog closes, whether through a rating, "not now" or
        // a cancel.
        activity?.finish()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature only takes effect before the window content is set, so it runs here when
        // the dialog is created, not later in onStart.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    private fun initListeners() {
        // Stars one and five are registered on their RelativeLayout ids and stars two to four on
        // their ImageView ids. onClick matches exactly these ids, so changing a registered view
        // means changing its branch too.
        requireView().findViewById<RelativeLayout>(R.id.relativeLayoutStarOne).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.relativeLayoutStarFive).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageViewStarThree).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageViewStarFour).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textViewNotNow).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // Sets the size in onStart, once the dialog window exists: full screen width, with height
        // following the content.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // A transparent background lets the layout's own drawing show instead of the default
        // dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch. Any unlisted id is ignored in the
        // same way.
        when (view?.id) {
            R.id.relativeLayoutStarOne -> {
                fillRating(1)
            }
            R.id.imageViewStarTwo -> {
                fillRating(2)
            }
            R.id.imageViewStarThree -> {
                fillRating(3)
            }
            R.id.imageViewStarFour -> {
                fillRating(4)
            }
            R.id.relativeLayoutStarFive -> {
                fillRating(5)
            }
            R.id.textViewNotNow -> {
                // "Not now" sends no rating. dismiss() leads to onDismiss, which drops any pending
                // rating callback and finishes the activity.
                VoipEvents.sendEvent(VoipEvents.CALL_FEEDBACK_NOTNOW)
                AppUtils.getInstance().logAnalyticsEvent("AUDIO", "NOT_NOW_CLICK", mutableMapOf<String, String>())
                dismiss()
            }
        }
    }

    /**
     * Each branch sets all five stars. Stars 1 to n get the filled drawable tinted color_F9AE47,
     * and stars n+1 to 5 get the border drawable tinted color_787878. For example, going from 4 to
     * 2 turns stars three and four back to borders. A value outside 1..5 still sends the event and
     * sets ratingCount, but it repaints nothing and stores nothing.
     */
    private fun fillRating(rating: Int) {
        // Fires on every tap, including repeated taps on the same star, before any debounce.
        VoipEvents.sendEvent(VoipEvents.CALL_FEEDBACK_RATING_CLICKED)
        ratingCount = rating
        when (rating) {
            // For rating 1, only star one is filled and stars two to five are reset to border and
            // grey.
            1 -> {
                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)

                // Each branch calls storeRating only after it repaints, so the filled stars are
                // visible during the 300 ms wait.
                storeRating()
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)


                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                storeRating()
            }
            // For rating 3, stars one to three are filled and tinted, and stars four and five are
            // reset.
            3 -> {
                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setImageResource(R.drawable.ic_star_black_24dp)

                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)


                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                storeRating()
            }
            4 -> {
                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setImageResource(R.drawable.ic_star_black_24dp)

                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)


                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setImageResource(R.drawable.ic_star_border_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setColorFilter(ContextCompat.getColor(context!!, R.color.color_787878), PorterDuff.Mode.SRC_IN)
                storeRating()
            }
            // For rating 5, every star is filled and tinted, so nothing needs resetting.
            5 -> {
                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setImageResource(R.drawable.ic_star_black_24dp)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setImageResource(R.drawable.ic_star_black_24dp)

                requireView().findViewById<ImageView>(R.id.imageViewStarOne).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarTwo).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarThree).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFour).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                requireView().findViewById<ImageView>(R.id.imageViewStarFive).setColorFilter(ContextCompat.getColor(context!!, R.color.color_F9AE47), PorterDuff.Mode.SRC_IN)
                storeRating()
            }
        }
    }

    private fun storeRating() {
        // The handler is bound to the main thread's Looper.
        // Each star tap replaces any pending callback, which reads ratingCount when it runs 300 ms
        // later rather than when it was posted, so a later tap decides the rating that is stored
        // and sent. The callback needs the fragment still attached, since context!! throws
        // otherwise, so onDismiss cancels it.
        handler.removeCallbacksAndMessages(null)
        // The 300 ms delay gives the user time to see the filled stars and tap again before
        // anything is saved or sent.
        handler.postDelayed({
            // Saves the rating locally before routing, so the value is written for every score
            // from 1 to 5.
            PreferenceStore.getInstance().putInt(activity, "key_rating_value", ratingCount)
            // Low ratings open the reasons screen; high ratings are submitted directly
            when (ratingCount) {
                // Ratings 1 to 3 do not call writeFeedbackToApi here. They pass the prepared
                // feedback to FeedbackDialogActivity in "REASONS" mode instead.
                1, 2, 3 -> {
                    // Builds the feedback from the society id, the phone number, the device
                    // manufacturer and model, and the current time. The time is taken when the
                    // callback runs, which is 300 ms after the last tap, not when the star was
                    // first tapped. The reason list starts empty.
                    val feedback = AudioFeedback(AppUtils.getInstance().getSocietyId(activity), AppUtils.getInstance().getPhoneNumber(activity), Build.MANUFACTURER,
                            Build.MODEL, System.currentTimeMillis(), "267", ratingCount, arrayListOf())
                    startActivity(FeedbackDialogActivity.getFeedbackDialogActivityIntent(context!!, "REASONS", feedback, ""))
                    // Logs under AUDIO_RATING_BELOW_3 even though a rating of 3 also reaches this
                    // branch.
                    AppUtils.getInstance().logAnalyticsEvent("AUDIO", "AUDIO_RATING_BELOW_3", mutableMapOf<String, String>())
                }
                4, 5 -> {
                    // Ratings 4 and 5 log an event, submit the feedback straight away and show a
                    // thank-you toast, without opening another screen.
                    AppUtils.getInstance().logAnalyticsEvent("AUDIO", "AUDIO_RATING_ABOVE_3", mutableMapOf<String, String>())
                    // The feedback has the same shape as in the low-rating branch: the same
                    // fields, the current ratingCount and an empty reason list.
                    VoipUtil.writeFeedbackToApi(AudioFeedback(AppUtils.getInstance().getSocietyId(activity), AppUtils.getInstance().getPhoneNumber(activity), Build.MANUFACTURER,
                            Build.MODEL, System.currentTimeMillis(), "267", ratingCount, arrayListOf()))
                    AppUtils.getInstance().showGreenToast("Thank you for giving feedback.", activity)
                }
            }
            // dismiss() leads to onDismiss, which clears the handler and finishes the activity.
            // This callback has already left the queue, so it still runs to the end.
            dismiss()
            // Finishes the activity straight after the dismiss. For ratings 1 to 3, this happens
            // after FeedbackDialogActivity has already been started.
            activity?.finish()
        }, 300)

    }
}
