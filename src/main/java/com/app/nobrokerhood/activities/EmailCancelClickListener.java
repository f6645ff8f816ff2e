/*
 * Handles the e-mail dialog's cancel button, closing the activity's editDialog without any
 * validation.
 */
package com.app.nobrokerhood.activities;

import android.view.View;

class EmailCancelClickListener implements View.OnClickListener {
    final EmailDialogListener dialog;

    EmailCancelClickListener(EmailDialogListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.activity.editDialog.dismiss();
    }
}
