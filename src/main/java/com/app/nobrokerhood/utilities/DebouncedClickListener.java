/*
 * Drops any click that arrives within 400 ms of the previous click, or of the listener's creation,
 * and passes the rest to onDebouncedClick.
 */
package com.app.nobrokerhood.utilities;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = System.currentTimeMillis();

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime >= 400)
            onDebouncedClick(v);
        // The timestamp moves on every click, even a dropped one, so taps every 300 ms are all
        // dropped.
        lastClickTime = System.currentTimeMillis();
    }

    public abstract void onDebouncedClick(View v);
}
