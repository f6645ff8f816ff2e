/*
 * A single no-argument callback that runs on a confirm action.
 */
package com.app.nobrokerhood.callbacks;

public interface ConfirmListener {
    void onConfirm();
}
