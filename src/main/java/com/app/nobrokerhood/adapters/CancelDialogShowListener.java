/*
 * Recolors the positive and negative buttons of the cancel-invitation dialog once it appears,
 * using colors from the adapter's fragment resources. The AlertDialog is passed in at construction
 * because onShow only receives a DialogInterface.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.nobrokerhood.R;

class CancelDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final VisitorCancelClickListener outer;

    CancelDialogShowListener(VisitorCancelClickListener listener, AlertDialog alertDialog) {
        outer = listener;
        dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton returns the buttons only after the dialog is shown, which is why this runs in
        // onShow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(outer.adapter.fragment.getResources().getColor(R.color.gradient_start_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(outer.adapter.fragment.getResources().getColor(R.color.grey));
    }
}
