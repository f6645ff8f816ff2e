/*
 * Wires the name dialog's buttons once it is shown. Positive goes to NameSaveClickListener for
 * validation, and negative to NameCancelClickListener. Both read the activity, input and layout
 * held here.
 */
package com.app.nobrokerhood.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

class NameDialogListener implements DialogInterface.OnShowListener {
    final EditMyProfileActivity activity;
    final EditText input;
    final TextInputLayout inputLayout;

    NameDialogListener(EditMyProfileActivity activity, EditText input, TextInputLayout inputLayout) {
        this.activity = activity;
        this.input = input;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Replacing the buttons' handlers keeps the dialog open on invalid input instead of
        // closing it automatically.
        this.activity.editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new NameSaveClickListener(this));
        this.activity.editDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new NameCancelClickListener(this));
    }
}
