/*
 * Touch listener for the description field: while it is pressed, it stops the parent from
 * intercepting touches so the field can scroll its own text, then allows interception again when
 * the finger lifts.
 */
package com.app.nobrokerhood.activities

import android.view.MotionEvent
import android.view.View
import com.app.nobrokerhood.R

object NestedTouchListener : View.OnTouchListener {

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (view.id) {
                R.id.descriptionEditText -> {
                    view.parent
                        .requestDisallowInterceptTouchEvent(true)
                    if ((event.action and MotionEvent.ACTION_MASK)
                        == MotionEvent.ACTION_UP
                    ) {
                        view.parent
                            .requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            // Returning false lets the EditText still handle the event itself.
            return false
        }
    }
