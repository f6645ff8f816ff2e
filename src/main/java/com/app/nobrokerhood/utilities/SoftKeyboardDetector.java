package com.app.nobrokerhood.utilities;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Watches the activity's content view on every layout pass. It treats the keyboard as shown when
 * the visible frame is more than 200dp shorter than the root view.
 */
public class SoftKeyboardDetector
        implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The callback used to notify when the keyboard visibility changes by calling #onKeyboardVisibilityChanged.
     */
    public interface KeyboardVisibilityCallback {
        /**
         * Notify that the keyboard changed visibility.
         *
         * @param visible True (keyboard has appeared) or false (keyboard has hidden)
         */
        public void onKeyboardVisibilityChanged(boolean visible);
    }

    // Map of instances and their matching callback
    private static HashMap<KeyboardVisibilityCallback, SoftKeyboardDetector> instances =
            new HashMap<KeyboardVisibilityCallback, SoftKeyboardDetector>();

    /**
     * Set to null on release, so a pending layout pass cannot notify a detached callback.
     */
    private KeyboardVisibilityCallback callback;
    private View contentView;
    private float density;
    /**
     * Null until the first layout, so the first pass always reports the current state.
     */
    private Boolean lastKeyboardOpen = null;

    /**
     * Notify the given keyboard visibility callback when the keyboard starts and stops being shown.
     *
     * @param activity The activity used to detect for view changes.
     * @param callback The object to notify when the keyboard becomes shown or hidden.
     */
    public static void attach(Activity activity,
                              KeyboardVisibilityCallback callback) {
        // If callback is already assigned to a detector stop it
        detach(callback);

        // One detector per callback. The activity must already have its content view set, because
        // the detector hooks the first child of android.R.id.content. The static map keeps the
        // view reachable until detach is called.
        instances.put(callback, new SoftKeyboardDetector(activity, callback));
    }

    /**
     * Detach the given callback so it won't receive notifications of keyboard visibility changes.
     *
     * @param callback The callback to detach.
     */
    public static void detach(KeyboardVisibilityCallback callback) {
        // Assigned to an existing detector?
        if (instances.containsKey(callback)) {
            // Detach and remove it
            instances.get(callback).release();
            instances.remove(callback);
        }
    }

    /**
     * Create a detector that watches the activity's content view for the given callback.
     */
    private SoftKeyboardDetector(Activity activity,
                                 KeyboardVisibilityCallback callback) {
        super();

        this.callback = callback;

        // Get content view
        contentView =
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Attach
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The density turns pixels into dp, so the 200dp threshold means the same on every screen.
        density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Release the instance and don't notify the callback anymore.
     */
    private void release() {
        // Detach callback
        callback = null;

        // Detach content view
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Get the positions of the content view
        Rect r = new Rect();
        // Example: a 2400px root with a 1500px visible frame gives 900px, which at density 2.75 is
        // about 327dp, so the keyboard counts as open. Bars alone (about 200px, or 73dp) count as
        // closed.
        contentView.getWindowVisibleDisplayFrame(r);

        // Get pixels height (excluding statusbar etc)
        int heightPx =
                contentView.getRootView().getHeight() - (r.bottom - r.top);
        // Convert to DIP
        float heightDp = heightPx / density;

        // Is the keyboard open?
        boolean keyboardOpen = heightDp > 200.0f;

        // Changed since last time and do we have a valid callback?
        if (callback != null &&
                (lastKeyboardOpen == null || keyboardOpen != lastKeyboardOpen)) {
            // Notify callback
            lastKeyboardOpen = keyboardOpen;
            // Fires only when the state flips, not on every layout.
            callback.onKeyboardVisibilityChanged(keyboardOpen);
        }
    }
}
