/*
 * The category radio buttons are built from InAppReviewManager.feedbackCategories, and then the
 * dialog waits for the close icon or submit. Submit needs a non-zero star rating. It saves the
 * rating, the note and the chosen category key through InAppReviewManager. Five stars then hands
 * off to the store review, and any other rating thanks the user and dismisses. Every dismissal
 * runs the callback given to setOnDismissCallback.
 */
package com.app.nobrokerhood.inappreview

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import com.app.nobrokerhood.R
import com.app.nobrokerhood.fragments.BaseDialogFragment
import com.app.nobrokerhood.utilities.AppUtils

/**
 * The app's own feedback dialog: stars, a category from the preloaded list and a note go to the
 * server; five stars also open the store review. Closing it records a cancelled prompt.
 */
class NbReviewFragment : BaseDialogFragment() {

    /**
     * This defaults to an empty lambda, so onDismiss can always call it even when no caller has
     * set one.
     */
    private var onDismissCallback: () -> Unit = {}
    private var submitted = false

    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_nb_review, container, false)
        val categories = view.findViewById<RadioGroup>(R.id.rg_review_category)
        InAppReviewManager.feedbackCategories.forEachIndexed { index, category ->
            val button = RadioButton(requireContext())
            // Each button's id is its list index plus one, so the first category gets id 1. The
            // category key rides in the tag so submit can read it back from whichever button is
            // checked.
            button.id = index + 1
            button.text = category.value
            button.tag = category.key
            categories.addView(button)
        }
        view.findViewById<ImageView>(R.id.iv_review_close).setOnClickListener {
            InAppReviewManager.saveAppReviewIfDialogClosed()
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_review_submit).setOnClickListener {
            // RatingBar reports a float, and toInt truncates it, so 4.5 stars counts as 4 and half
            // a star counts as 0.
            val rating = view.findViewById<RatingBar>(R.id.rating_bar).rating.toInt()
            if (rating == 0) {
                AppUtils.getInstance().showToast("Please give a rating", context)
                return@setOnClickListener
            }
            // With no button checked, checkedRadioButtonId is -1 and findViewById returns null.
            // The category is then null and the review is saved without one.
            val category = view.findViewById<View>(categories.checkedRadioButtonId)?.tag as String?
            val note = view.findViewById<EditText>(R.id.et_review_text).text.toString()
            InAppReviewManager.saveAppReview(rating, note, category)
            submitted = true
            if (rating == 5) {
                // The dialog stays open until the store review calls back.
                // dismissAllowingStateLoss lets that late callback close it even if the activity
                // has already saved its state.
                InAppReviewManager.requestPlayReview(requireActivity()) { dismissAllowingStateLoss() }
            } else {
                AppUtils.getInstance().showGreenToast("Thank you for your feedback", context)
                dismiss()
            }
        }
        return view
    }

    /**
     * This runs for every way the dialog goes away, including the close icon, either submit branch
     * and a dismissal from outside. So the callback fires exactly once per dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback()
    }
}
