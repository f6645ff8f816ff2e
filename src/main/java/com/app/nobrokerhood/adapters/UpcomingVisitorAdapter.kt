package com.app.nobrokerhood.adapters

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import com.app.nobrokerhood.R
import com.app.nobrokerhood.activities.NotifyGateOptionActivity
import com.app.nobrokerhood.activities.SuperActivity
import com.app.nobrokerhood.activities.VisitorsActivity
import com.app.nobrokerhood.fragments.InviteGuestFragment
import com.app.nobrokerhood.models.Contact
import com.app.nobrokerhood.models.GetFrequentResponse
import com.app.nobrokerhood.models.Visitor
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.views.ApiService
import kotlin.jvm.internal.Ref

/**
 * Row click handling for upcoming visitors; the listeners read visitor state through Ref.ObjectRef
 * holders, so they see whatever element the holder carries when the click happens, not when the
 * listener was built.
 */
class UpcomingVisitorAdapter {
    inner class InviteClickListener(
        private val frequentResponse: Ref.ObjectRef<GetFrequentResponse>?,
        private val holder: UpcomingVisitorViewHolder,
        private val visitor: Ref.ObjectRef<Visitor?>?
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // A frequent visit is cancelled through the shared frequent-cancel dialog keyed by the
            // frequent id; a one-off invite gets a local confirm dialog instead. A null holder or
            // element throws here.
            if (frequentResponse!!.element!!.frequentVisit) {
                AppUtils.getInstance().showCancelFrequentDialog(
                    holder.itemView.context,
                    visitor!!.element!!.company,
                    ResultForwarder(),
                    frequentResponse.element!!.id,
                    (context as SuperActivity).supportFragmentManager
                )
            } else {
                val alertDialogBuilder = AlertDialog.Builder(holder.itemView.context)
                alertDialogBuilder.setMessage("This will cancel the Invitation.")
                alertDialogBuilder.setPositiveButton("OK", ConfirmCancelListener())
                alertDialogBuilder.setNegativeButton("Cancel", NoOpClickListener)
                val alertDialog = alertDialogBuilder.create()

                // The buttons exist only once the dialog is shown, so they are colored in onShow
                alertDialog.setOnShowListener(DialogColorListener(alertDialog))
                alertDialog.show()
            }
        }

        /**
         * Sends the frequent-cancel result back into the adapter's own onResult, so both cancel
         * paths end in the same handler.
         */
        inner class ResultForwarder : ApiService.ResultCallback {
            override fun onResult(responseObject: Any, requestCode: String) {
                this@UpcomingVisitorAdapter.onResult(responseObject, requestCode)
            }
        }

        inner class ConfirmCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // Cancels the visitor held by this row's Ref at the time OK is pressed.
                cancelVisitInviteFrom(visitor!!.element, context)
            }
        }

        inner class DialogColorListener internal constructor(private val dialog: AlertDialog) :
            DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                // The color resource is resolved through the row view's context, so it follows
                // that context's theme and resources.
                positiveButton.setTextColor(holder.itemView.context.resources.getColor(R.color.gradient_start_color))

                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                negativeButton.setTextColor(holder.itemView.context.resources.getColor(R.color.grey))
            }
        }
    }

    /**
     * Shared negative action: the button press alone dismisses the dialog, so nothing else is
     * needed.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Do nothing
        }
    }

    /**
     * Builds the row's overflow menu. Pause and resume entries appear only for frequent visits,
     * and which one depends on status: true offers pause, false offers resume.
     */
    inner class OverflowClickListener internal constructor(
        private val holder: UpcomingVisitorViewHolder,
        private val frequentResponse: Ref.ObjectRef<GetFrequentResponse?>,
        private val visitorType: String?,
        private val visitor: Ref.ObjectRef<Visitor?>
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val imageViewOverflow = holder.itemView.findViewById<ImageView>(R.id.imageViewOverflow)
            // A new PopupMenu is made on every click and stored in the adapter field, replacing
            // any earlier one.
            popupMenu = PopupMenu(context, imageViewOverflow)
            popupMenu!!.menu.add("Reschedule")
            if (frequentResponse.element!!.frequentVisit && frequentResponse.element!!.status) {
                popupMenu!!.menu.add(context.getString(R.string.pause_entry))
            } else if (frequentResponse.element!!.frequentVisit && !frequentResponse.element!!.status) {
                popupMenu!!.menu.add(context.getString(R.string.resume_entry))
            }
            popupMenu!!.menu.add("Cancel")
            popupMenu!!.setOnMenuItemClickListener(OverflowMenuListener())
            popupMenu!!.show()
        }

        inner class OverflowMenuListener : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                // Menu items are matched by title text, so "Reschedule" and "Cancel" here must
                // stay identical to the titles added in onClick.
                val menuItemTitle = menuItem.title.toString()
                if (menuItemTitle == "Reschedule") {
                    // Each visitor type opens its own reschedule form. A type not listed,
                    // including null, matches no branch and the click does nothing beyond
                    // returning true.
                    when (visitorType) {
                        "GUEST" -> {
                            val contact = Contact()
                            contact.name = visitor!!.element!!.visitorName
                            val phoneList = ArrayList<String>()
                            phoneList.add( visitor.element!!.phone)
                            contact.phoneList = phoneList
                            (context as VisitorsActivity).selectedContact = (contact)
                            val inviteGuestFragment = InviteGuestFragment()
                            val bundle = Bundle()

                            bundle.putString("id", visitor.element!!.id)
                            bundle.putBoolean("bundleTitleKey", true)
                            bundle.putLong("guest_in_time", visitor.element!!.expectedInTime)
                            bundle.putLong("guest_out_time", visitor.element!!.expectedOutTime)
                            inviteGuestFragment.setArguments(bundle)
                            (context as VisitorsActivity).showInviteGuestFragment(inviteGuestFragment)
                        }

                        "CAB" -> {
                            val intent = Intent(context, NotifyGateOptionActivity::class.java)
                            intent.putExtra("bundleTitleKey", "cab")
                            intent.putExtra("flag", true)
                            intent.putExtra("id", visitor!!.element!!.id)
                            intent.putExtra("cab_number", visitor.element!!.vehicleNo)
                            intent.putExtra("selected_cab", visitor.element!!.visitorName)
                            intent.putExtra("cab_in_time", visitor.element!!.expectedInTime)
                            intent.putExtra("cab_out_time", visitor.element!!.expectedOutTime)
                            intent.putExtra(
                                "cab_time", AppUtils.formatDate(
                                    (visitor.element!!.expectedInTime),
                                    "hh:mma"
                                ) + " - " + AppUtils.formatDate(
                                    (visitor.element!!.expectedOutTime),
                                    "hh:mma"
                                )
                            )
                            (context as VisitorsActivity).startActivityForResult(intent, 300)
                        }

                        "DELIVERY" -> {
                            val intent1 = Intent(context, NotifyGateOptionActivity::class.java)
                            intent1.putExtra("bundleTitleKey", "delivery")
                            intent1.putExtra("flag", true)
                            intent1.putExtra("id", visitor.element!!.id)
                            // For a frequent delivery the form opens on position 1 with the
                            // frequent schedule, and "id" is overwritten with the frequent id.
                            // One-off deliveries use position 0 and the visit's own times.
                            if (frequentResponse.element!!.frequentVisit) {
                                intent1.putExtra("position", 1)
                                intent1.putExtra("days", frequentResponse.element!!.days)
                                intent1.putExtra("startTime", frequentResponse.element!!.startTime)
                                intent1.putExtra("endTime", frequentResponse.element!!.endTime)
                                intent1.putExtra(
                                    "delivery_in_time", frequentResponse.element!!.startDate
                                )
                                intent1.putExtra("delivery_out_time", frequentResponse.element!!.endDate)
                                intent1.putExtra("id", frequentResponse.element!!.id)
                            } else {
                                intent1.putExtra("delivery_in_time", visitor.element!!.expectedInTime)
                                intent1.putExtra(
                                    "delivery_out_time", visitor.element!!.expectedOutTime
                                )
                                intent1.putExtra("position", 0)
                            }
                            // The display string always uses the visit's expected times, even when
                            // a frequent schedule supplied the in and out extras; for example
                            // "09:00AM - 11:00AM".
                            intent1.putExtra(
                                "delivery_time",
                                AppUtils.formatDate(
                                    (visitor.element!!.expectedInTime),
                                    "hh:mma"
                                ) + " - " + AppUtils.formatDate(
                                    (visitor.element!!.expectedOutTime),
                                    "hh:mma"
                                )
                            )
                            intent1.putExtra("selected_delivery", visitor.element!!.company)
                            intent1.putExtra(
                                "delivery_pickup_courier", (visitor.element!!.isPickup)
                            )
                            // Once the element is non-null this branch always wins, with an empty
                            // string standing in for a null phone, so the later fallbacks to the
                            // profile phone are not reached from a non-null element.
                            @SuppressLint("CheckResult") if (visitor.element != null) {
                                intent1.putExtra(
                                    "delivery_phone_number",
                                    if ((visitor.element!!.phone == null)) "" else visitor.element!!.phone
                                )
                            } else if (!TextUtils.isEmpty(visitor!!.element!!.phone)) {
                                intent1.putExtra("delivery_phone_number", visitor.element!!.phone)
                            } else if (!TextUtils.isEmpty((visitor.element!!.visitorProfile.person!!.phone))) {
                                intent1.putExtra(
                                    "delivery_phone_number",
                                    (visitor.element!!.visitorProfile.person!!.phone)
                                )
                            }
                            intent1.putExtra(
                                "delivery_phone_name", visitor.element!!.visitorName
                            )
                            (context as VisitorsActivity).startActivityForResult(intent1, 300)
                        }

                        // Service visitors are rescheduled through the generic "others" form
                        "SERVICES", "CARPENTER", "ELECTRICIAN", "GARDENER", "OTHER", "PLUMBER", "BEAUTY" -> {
                            val intent = Intent(context, NotifyGateOptionActivity::class.java)
                            intent.putExtra("bundleTitleKey", "others")
                            intent.putExtra("flag", true)
                            intent.putExtra("others_name", visitor.element!!.visitorType)
                            intent.putExtra("id", visitor.element!!.id)
                            intent.putExtra("others_in_time", visitor.element!!.expectedInTime)
                            intent.putExtra("others_out_time", visitor.element!!.expectedOutTime)
                            intent.putExtra(
                                "others_time", AppUtils.formatDate(
                                    (visitor.element!!.expectedInTime),
                                    "hh:mma"
                                ) + " - " + AppUtils.formatDate(
                                    (visitor.element!!.expectedOutTime),
                                    "hh:mma"
                                )
                            )
                            intent.putExtra("bundle_company", visitor.element!!.visitorName)
                            intent.putExtra("phone", visitor.element!!.phone)
                            intent.putExtra("user_name", visitor.element!!.visitorName)
                            (context as VisitorsActivity).startActivityForResult(intent, 300)
                        }
                    }
                } else if (menuItemTitle == "Cancel") {
                    // Cancel mirrors the row click, but the one-off path here cancels
                    // frequentResponse's visitor, not the row's visitor Ref.
                    if (frequentResponse.element!!.frequentVisit) {
                        AppUtils.getInstance().showCancelFrequentDialog(
                            holder.itemView.context,
                            visitor!!.element!!.company,
                            MenuResultForwarder(),
                            frequentResponse.element!!.id,
                            (context as SuperActivity).supportFragmentManager
                        )
                    } else {
                        val alertDialogBuilder = AlertDialog.Builder(context)
                        alertDialogBuilder.setMessage("This will cancel the Invitation.")
                        alertDialogBuilder.setPositiveButton("OK", CancelConfirmListener())
                        alertDialogBuilder.setNegativeButton("Cancel", NoOpCancelListener)
                        val alertDialog = alertDialogBuilder.create()

                        // The buttons exist only once the dialog is shown, so they are colored in onShow
                        alertDialog.setOnShowListener(CancelDialogColorListener(alertDialog))
                        alertDialog.show()
                    }
                } else if (menuItemTitle == context.getString(R.string.pause_entry)) {
                    // Pause and resume share one handler, which acts on the frequent record's
                    // current status.
                    showPauseResumeMenuFor(frequentResponse.element)
                } else if (menuItemTitle == context.getString(R.string.resume_entry)) {
                    showPauseResumeMenuFor(frequentResponse.element)
                }
                // Returns true for every item, matched or not, so the click is always treated as
                // consumed.
                return true
            }

            inner class MenuResultForwarder : ApiService.ResultCallback {
                override fun onResult(responseObject: Any, requestCode: String) {
                    this@UpcomingVisitorAdapter.onResult(responseObject, requestCode)
                }
            }

            inner class CancelConfirmListener : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    cancelVisitInviteFrom(frequentResponse.element!!.visitor, context)
                }
            }

            inner class CancelDialogColorListener internal constructor(private val dialog: AlertDialog) :
                DialogInterface.OnShowListener {
                override fun onShow(dialogInterface: DialogInterface) {
                    val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    // Here the colors come from the adapter context, while the row-click dialog
                    // uses the row view's context.
                    positiveButton.setTextColor(context.resources.getColor(R.color.gradient_start_color))

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    negativeButton.setTextColor(context.resources.getColor(R.color.grey))
                }
            }
        }
    }

    private object NoOpCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Do nothing
        }
    }
}
