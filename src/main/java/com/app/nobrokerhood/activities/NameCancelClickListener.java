/*
 * Handles the name dialog's cancel button by closing the activity's editDialog, with no
 * validation.
 */
package com.app.nobrokerhood.activities;

import android.view.View;

class NameCancelClickListener implements View.OnClickListener {
    final NameDialogListener dialog;

    NameCancelClickListener(NameDialogListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.activity.editDialog.dismiss();
    }
}
