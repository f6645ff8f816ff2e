/*
 * Replaces the edit-name dialog's OK and Cancel handlers with SaveNameClickListener and
 * CancelNameClickListener once the dialog is shown. Those listeners reach the text field, error
 * layout, member id, row TextView and adapter through this object's fields. The swap has to happen
 * on show, because the dialog's buttons exist only from then on.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

class PasscodeDialogShowListener implements DialogInterface.OnShowListener {
    final EditText editText;
    final TextInputLayout layout;
    final String memberId;
    final FamilyMemberAdapter adapter;
    final TextView nameView;

    PasscodeDialogShowListener(FamilyMemberAdapter adapter, EditText editText, TextInputLayout layout, String memberId, TextView nameView) {
        this.adapter = adapter;
        this.editText = editText;
        this.layout = layout;
        this.memberId = memberId;
        this.nameView = nameView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.adapter.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveNameClickListener(this));
        this.adapter.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelNameClickListener(this));
    }
}
