/*
 * Decides when to show an in-app review prompt and records the answers through the review API
 * client. startReviewTrigger attaches a Firebase listener to the node for the current person id. A
 * fresh write to that node schedules requestReview on the shared handler, and requestReview opens
 * the review activity. requestPlayReview runs the Play Core review flow, and the save methods send
 * the rating or the dismissal. Every API subscription is observed on the main thread and kept in
 * disposeBag, and preload fills feedbackCategories for later readers.
 */
package com.app.nobrokerhood.inappreview

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import com.app.nobrokerhood.activities.NBReviewFragmentActivity
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.models.FeedbackCategory
import com.app.nobrokerhood.models.LatestInAppReviewData
import com.app.nobrokerhood.models.ReviewNode
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

object InAppReviewManager {

    const val TAG = "ReviewUtils"
    /**
     * Set only by getLatestReview after a response with sts == 1, and read by canRequestForReview;
     * it stays null until such a response arrives.
     */
    private var latestReviewDetails: LatestInAppReviewData? = null
    private var reviewEventListener: ValueEventListener? = null
    private var reviewReference: DatabaseReference? = null
    private val reviewApiClient = AppReviewApiClient()
    private val disposeBag = CompositeDisposable()
    /**
     * Public and mutable; fetchFeedbackCategories swaps its whole contents on the main thread.
     */
    val feedbackCategories = mutableListOf<FeedbackCategory>()
    /**
     * The same Runnable instance is posted each time, so removeCallbacks in requestReviewWithDelay
     * can find and cancel an earlier post.
     */
    private val reviewRunnable = Runnable {
        requestReview()
    }
    /**
     * Handler() binds to the looper of the thread that first initialises this object.
     */
    private val handler = Handler()


    /**
     * With no data it returns false, and with no earlier review it returns true. A cancelled
     * review needs days since createdOn >= ratingCanceledReminder. Otherwise the rating must be
     * below 5 and days >= lowRatingReminder. Example: a 3-star review 10 days old with
     * lowRatingReminder 7 gives true, while a 5-star review always gives false.
     */
    private fun canRequestForReview(): Boolean{
        val reviewData = latestReviewDetails?:return false
        val currentReview = reviewData.review ?: return true
        val lowRatingReminderDays = reviewData.lowRatingReminder?:0
        val ratingCanceledReminderDays = reviewData.ratingCanceledReminder?:0
        val currentTimeInMillis = System.currentTimeMillis()
        // A missing createdOn gives 0 days, so the check then passes only when the reminder days
        // are 0 or null.
        val ratingOn = currentReview.createdOn?:currentTimeInMillis
        val diffInMillis = currentTimeInMillis - ratingOn
        val days = TimeUnit.MILLISECONDS.toDays(diffInMillis)
        val rating  = currentReview.ratingStars ?: 0

        return if (currentReview.isCanceled == true){
            days >= ratingCanceledReminderDays
        }else{
            rating < 5 && days >= lowRatingReminderDays
        }

    }

    /**
     * Missing ids are sent as empty strings. A failed call or sts other than 1 leaves
     * latestReviewDetails unchanged.
     */
    private fun getLatestReview(){
        val societyId =
            AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()) ?: ""
        val houseId = AppUtils.getInstance().selectedApartment.id ?:""
        val personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance()) ?: ""

        val disposable = reviewApiClient.getLatestReview(societyId, houseId, personId).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe({
            if (it.sts == 1){
                latestReviewDetails = it.data
            }
        }, {

            Logger.logException(it)
        })
        disposeBag.add(disposable)
    }


    private fun getReviewReference(personId:String):DatabaseReference{
        // The reference is built for the personId passed and reused while later calls pass the
        // same id; a different id rebuilds it.
        if (reviewReference == null || reviewReference?.key != personId){
            val firebaseDatabase =  FirebaseDatabase.getInstance()
            reviewReference = firebaseDatabase.reference.child("inapprating").child("person")
                .child(personId)
        }
        // Set just above when it was null or for another id, and only this method assigns it.
        return reviewReference!!
    }

    internal fun launchReviewDialog(
        activity: Activity,
        manager: ReviewManager,
        reviewInfo: ReviewInfo,
        onDismissCallback: () -> Unit
    ) {
        val flow = manager.launchReviewFlow(activity, reviewInfo)
        // The listener runs whenever the flow completes, so the toast and onDismissCallback come
        // whatever the user did in the dialog.
        flow.addOnCompleteListener {


            AppUtils.getInstance().showGreenToast(
                "Thank you for your feedback", activity
            )

            Logger.debug(TAG, "complete")
            onDismissCallback()

        }
    }

    fun preload(){
        fetchFeedbackCategories()
    }

    /**
     * onDismissCallback runs exactly once. On failure it runs right here, and on success it runs
     * after the review dialog completes.
     */
    fun requestPlayReview(activity: Activity, onDismissCallback: () -> Unit = {}) {
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (request.isSuccessful) {
                val reviewInfo = task.result
                launchReviewDialog(activity, manager, reviewInfo, onDismissCallback)
                Logger.debug(TAG, "" + reviewInfo.toString())
            } else {
                Logger.debug(TAG, "error")
                onDismissCallback()
            }

        }
    }

    fun requestReview(){

        val application = DoorAppController.getInstance()

        val intent = Intent(application, NBReviewFragmentActivity::class.java)
        // Needed because the activity is started from the application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
    }

    /**
     * Cancels any pending launch first, so repeated triggers yield one launch. Example: two
     * triggers 1 s apart with delay 5000 open the screen once, 5 s after the second.
     */
    fun requestReviewWithDelay(delay:Long){
        handler.removeCallbacks(reviewRunnable)
        handler.postDelayed(reviewRunnable,delay)
    }


    /**
     * The rating is sent as a string and the final flag as false. The response is ignored and only
     * errors are logged.
     */
    fun saveAppReview(rating: Int,reviewText: String? = null,reviewTag: String? = null){
        val societyId =
            AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()) ?: ""
        val houseId = AppUtils.getInstance().selectedApartment.id ?: ""
        val personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance()) ?: ""

       val disposable = reviewApiClient.saveAppReview(societyId,houseId,personId,rating.toString(),reviewTag,reviewText,false).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe({

        }, {

            Logger.logException(it)
        })
        disposeBag.add(disposable)
    }

    fun saveAppReviewIfDialogClosed(){
        val societyId =
            AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()) ?: ""
        val houseId = AppUtils.getInstance().getSelectedApartment().id ?: ""
        val personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance()) ?: ""

        // Sends no rating, tag or text and sets the final flag to true, which separates a
        // dismissal from a saved review.
        val disposable = reviewApiClient.saveAppReview(societyId,houseId,personId,null,null,null,true).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe({

        }, {

            Logger.logException(it)
        })
        disposeBag.add(disposable)
    }

    fun startReviewTrigger(){
        val appContext = DoorAppController.getInstance()
        // Without a person id there is no node to watch, so nothing is attached.
        val personId = AppUtils.getInstance().getPersonId(appContext)?:return
        // Detaches and nulls any earlier listener, so the check below passes and repeat calls
        // never stack listeners.
        stopReviewTrigger()
        Logger.debug(TAG, "startReviewTrigger")


        if (reviewEventListener == null){
            reviewEventListener = object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    Logger.debug(TAG, "on Cancelled" + error.message)
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    Logger.debug(TAG, "In App review on data change")
                    val reviewData = snapshot.getValue(ReviewNode::class.java)
                    if (reviewData != null) {
                        // Only react to triggers that were written in the last few seconds
                        val diff = System.currentTimeMillis() - reviewData.lastUpdatedOn
                        // Firebase delivers the current value as soon as the listener is attached,
                        // and this age check keeps old triggers from firing. toSeconds truncates,
                        // so 3999 ms still counts as 3 s and passes, while 10 s is ignored.
                        if (TimeUnit.MILLISECONDS.toSeconds(diff) <= 3) {
                            Logger.debug(TAG, "review trigger activate")
                            requestReviewWithDelay(reviewData.delay)
                        }

                    }
                }
            }
            val reviewReference = getReviewReference(personId)
            reviewReference.addValueEventListener(reviewEventListener!!)
        }

    }

    fun stopReviewTrigger(){
        // The person id only gates the call; the listener is removed from the cached reference,
        // which stays set for reuse.
        val personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance())?:return
        reviewEventListener?.let {
            reviewReference?.removeEventListener(it)
        }
        reviewEventListener = null
    }

    private fun fetchFeedbackCategories(){
        val disposable =  reviewApiClient.getFeedbackCategories().observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe({
            // Clearing before addAll replaces the list rather than appending to it. On error the
            // previous categories remain.
            feedbackCategories.clear()
            feedbackCategories.addAll(it)
        }, {

            Logger.logException(it)
        })
        disposeBag.add(disposable)
    }
}
