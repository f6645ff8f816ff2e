/*
 * Handles the edit dialog's OK button by validating the trimmed name. An invalid name keeps the
 * dialog open and focuses the field; otherwise the update is sent through the adapter and the
 * dialog is dismissed.
 */
package com.app.nobrokerhood.adapters;

import android.text.TextUtils;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SaveNameClickListener implements View.OnClickListener {
    final PasscodeDialogShowListener showListener;

    SaveNameClickListener(PasscodeDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        // Uses the same pattern as addNameValidator: ASCII letters and whitespace only.
        Matcher m = Pattern.compile(new String("^[a-zA-Z\\s]*$")).matcher(this.showListener.editText.getText().toString().trim());
        FamilyMemberAdapter familyMemberAdapter = this.showListener.adapter;
        if (TextUtils.isEmpty(this.showListener.editText.getText().toString().trim())) {
            familyMemberAdapter.focusedView = this.showListener.editText;
            familyMemberAdapter.nameValid = false;
            this.showListener.layout.setError("Enter Name");
            // After a failed save the live watcher is attached, so later typing updates nameValid
            // and the error text.
            familyMemberAdapter.addNameValidator(this.showListener.editText, this.showListener.layout);
        } else if (!m.matches()) {
            familyMemberAdapter.focusedView = this.showListener.editText;
            familyMemberAdapter.nameValid = false;
            this.showListener.layout.setError("Please enter alphabets only");
            familyMemberAdapter.addNameValidator(this.showListener.editText, this.showListener.layout);
        }
        // Valid text on the first click leaves focusedView null and nameValid false, so the save
        // goes ahead. Invalid text sets focusedView and returns early. After the user fixes it,
        // the watcher has set nameValid true, so the next click clears focus and saves.
        if (!familyMemberAdapter.nameValid) {
            View view = familyMemberAdapter.focusedView;
            if (view != null) {
                view.requestFocus();
                return;
            }
        }
        View view = familyMemberAdapter.focusedView;
        if (view != null) {
            view.clearFocus();
        }
        familyMemberAdapter.updateName(this.showListener.memberId, this.showListener.editText.getText().toString().trim(), this.showListener.nameView);
        familyMemberAdapter.dialog.dismiss();
    }
}
