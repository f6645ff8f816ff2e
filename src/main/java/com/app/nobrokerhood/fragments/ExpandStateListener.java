/*
 * Watches one ticket row's description and, when it collapses, posts a ScrollToPositionTask after
 * 500 ms to scroll the complaints list back to that row's stored position.
 */
package com.app.nobrokerhood.fragments;

import android.os.Handler;
import android.view.View;

import com.app.nobrokerhood.utilities.ExpandableTextView;
import com.app.nobrokerhood.utilities.Logger;

class ExpandStateListener implements ExpandableTextView.ActionListener {
    final int position;
    final ComplaintsFragment fragment;

    ExpandStateListener(ComplaintsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onToggle(boolean expanded, View view) {
        Logger.verbose("show_less", "click :" + expanded + "pos:" + position);
        if (!expanded) {
            new Handler().postDelayed(new ScrollToPositionTask(this), 500);
        }
    }
}
