/*
 * Dismisses the edit-name dialog that the adapter holds, reached through the show listener, when
 * the dialog's Cancel button is clicked.
 */
package com.app.nobrokerhood.adapters;

import android.view.View;

class CancelNameClickListener implements View.OnClickListener {
    final PasscodeDialogShowListener showListener;

    CancelNameClickListener(PasscodeDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        this.showListener.adapter.dialog.dismiss();
    }
}
