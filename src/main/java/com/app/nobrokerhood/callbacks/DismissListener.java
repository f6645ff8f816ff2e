/*
 * A single no-argument callback that fires when something is dismissed.
 */
package com.app.nobrokerhood.callbacks;

public interface DismissListener {
    void onDismiss();
}
