/*
 * Validates the e-mail entered in the edit dialog on confirm. Failures set an error and focus the
 * field; a valid, changed address is stored as pendingEmail, and the dialog closes before OTP
 * verification starts.
 */
package com.app.nobrokerhood.activities;

import android.text.TextUtils;
import android.view.View;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.AppUtils;

class EmailSaveClickListener implements View.OnClickListener {
    final EmailDialogListener dialog;

    EmailSaveClickListener(EmailDialogListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty, badly formed, then same as the current e-mail. Only the
        // first failure sets an error.
        if (TextUtils.isEmpty(this.dialog.input.getText().toString().trim())) {
            this.dialog.activity.focusedField = this.dialog.input;
            this.dialog.activity.inputValid = false;
            this.dialog.inputLayout.setError(this.dialog.activity.getString(R.string.enter_email));
        } else if (!AppUtils.isValidEmail(this.dialog.input.getText().toString().trim())) {
            this.dialog.activity.focusedField = this.dialog.input;
            this.dialog.activity.inputValid = false;
            this.dialog.inputLayout.setError(this.dialog.activity.getString(R.string.enter_valid_email));
        } else if (this.dialog.activity.user.getPerson() == null || this.dialog.activity.user.getPerson().getEmail() == null || !this.dialog.activity.user.getPerson().getEmail().equalsIgnoreCase(this.dialog.input.getText().toString().trim())) {
            this.dialog.activity.inputValid = true;
        } else {
            this.dialog.activity.focusedField = this.dialog.input;
            this.dialog.activity.inputValid = false;
            this.dialog.inputLayout.setError(this.dialog.activity.getString(R.string.email_id_already_exists));
        }
        // On failure the offending field regains focus; on success any remembered field loses
        // focus.
        if (!this.dialog.activity.inputValid && this.dialog.activity.focusedField != null) {
            this.dialog.activity.focusedField.requestFocus();
        } else if (this.dialog.activity.focusedField != null) {
            this.dialog.activity.focusedField.clearFocus();
        }
        if (this.dialog.activity.inputValid) {
            // Stored trimmed, so it reaches the OTP screen without surrounding whitespace.
            this.dialog.activity.pendingEmail = this.dialog.input.getText().toString().trim();
            this.dialog.activity.editDialog.dismiss();
            this.dialog.activity.openOtpVerification();
        }
    }
}
