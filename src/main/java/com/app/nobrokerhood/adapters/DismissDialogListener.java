/*
 * Negative-button handler with an empty body, so pressing it only closes the dialog through the
 * AlertDialog's default behavior.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(VisitorMenuItemListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
