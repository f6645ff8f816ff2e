/*
 * Recolors the cancel dialog buttons when the dialog opens from the popup menu. Colors come from
 * the adapter's fragment resources, reached through two levels of outer listeners.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.nobrokerhood.R;

class CancelMenuDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final VisitorMenuItemListener outer;

    CancelMenuDialogShowListener(VisitorMenuItemListener listener, AlertDialog alertDialog) {
        outer = listener;
        dialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(outer.outer.adapter.fragment.getResources().getColor(R.color.gradient_start_color));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(outer.outer.adapter.fragment.getResources().getColor(R.color.grey));
    }
}
