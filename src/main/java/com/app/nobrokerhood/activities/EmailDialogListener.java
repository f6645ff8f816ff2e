/*
 * Wires the e-mail dialog's buttons once it is shown. Positive goes to EmailSaveClickListener for
 * validation, and negative to EmailCancelClickListener. Both read the activity, input and layout
 * held here.
 */
package com.app.nobrokerhood.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

class EmailDialogListener implements DialogInterface.OnShowListener {
    final EditMyProfileActivity activity;
    final EditText input;
    final TextInputLayout inputLayout;

    EmailDialogListener(EditMyProfileActivity activity, EditText input, TextInputLayout inputLayout) {
        this.activity = activity;
        this.input = input;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Dialog buttons exist only after show, which is why they are replaced in onShow instead
        // of at build time.
        this.activity.editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new EmailSaveClickListener(this));
        this.activity.editDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new EmailCancelClickListener(this));
    }
}
