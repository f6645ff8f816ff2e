/*
 * Validates the name dialog's entry on confirm. A failure shows an error, attaches live validation
 * and keeps the dialog open; a pass sends the trimmed name to updateName and closes the dialog.
 */
package com.app.nobrokerhood.activities;

import android.text.TextUtils;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NameSaveClickListener implements View.OnClickListener {
    final NameDialogListener dialog;

    NameSaveClickListener(NameDialogListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Pattern p = Pattern.compile(new String("^[a-zA-Z\\s]*$"));
        Matcher m = p.matcher(this.dialog.input.getText().toString().trim());
        // An empty or non-letter entry sets the error and attaches the live watcher, so the error
        // clears as soon as the text becomes valid.
        if (TextUtils.isEmpty(this.dialog.input.getText().toString().trim())) {
            this.dialog.activity.focusedField = this.dialog.input;
            this.dialog.activity.inputValid = false;
            this.dialog.inputLayout.setError("Enter Name");
            this.dialog.activity.attachNameValidator(this.dialog.input, this.dialog.inputLayout);
        } else if (!m.matches()) {
            this.dialog.activity.focusedField = this.dialog.input;
            this.dialog.activity.inputValid = false;
            this.dialog.inputLayout.setError("Please enter alphabets only");
            this.dialog.activity.attachNameValidator(this.dialog.input, this.dialog.inputLayout);
        }
        // A valid entry sets neither field here, so the prior state decides. After a fresh open,
        // focusedField is null and the save goes ahead; after a failed press, it goes ahead only
        // once the watcher has set inputValid to true.
        if (!this.dialog.activity.inputValid && this.dialog.activity.focusedField != null) {
            this.dialog.activity.focusedField.requestFocus();
            return;
        }
        if (this.dialog.activity.focusedField != null) {
            this.dialog.activity.focusedField.clearFocus();
        }
        this.dialog.activity.updateName(this.dialog.input.getText().toString().trim());
        this.dialog.activity.editDialog.dismiss();
    }
}
