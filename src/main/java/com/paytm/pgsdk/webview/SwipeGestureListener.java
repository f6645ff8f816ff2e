/*
 * Turns a fling into a vertical swipe on the payment fragment: if the fling ends higher on screen
 * than it started, it calls onSwipeUp; otherwise it calls onSwipeDown. Down, show-press and scroll
 * gestures are not handled.
 */
package com.paytm.pgsdk.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.paytm.pgsdk.assist.common.PaymentFragment;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public PaymentFragment mmFragment;
    public SwipeGestureListener(final PaymentFragment fragment) {
        mmFragment = fragment;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Screen Y grows downward, so a start Y of 800 and an end Y of 200 means an upward swipe.
        // Equal Y values count as down, and a mostly horizontal fling still triggers one of the
        // two.
        if(event1.getY() > event2.getY()){
            mmFragment.onSwipeUp();
        } else {
            mmFragment.onSwipeDown();
        }
        // Returns false after notifying the fragment, so the fling is not reported as consumed.
        return false;
    }
}
