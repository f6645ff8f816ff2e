/*
 * Callbacks for selecting a thread (together with a Context), dismissing it, and refreshing it.
 */
package com.app.nobrokerhood.callbacks;

import android.content.Context;

import com.app.nobrokerhood.models.ThreadDetails;

public interface ThreadActionListener {
    void onThreadSelected(ThreadDetails threadDetails, Context context);
    void onThreadDismissed();
    void onThreadRefreshed();
}
