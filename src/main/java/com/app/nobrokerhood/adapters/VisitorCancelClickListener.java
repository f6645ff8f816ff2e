/*
 * Shows a confirmation dialog when a visitor's cancel control is tapped. OK goes to
 * CancelConfirmListener, which cancels the invite, and a show listener recolors the buttons. The
 * adapter, holder and visitor are kept as fields for those listeners to read.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.app.nobrokerhood.models.Visitor;

class VisitorCancelClickListener implements View.OnClickListener {
    final VisitorListAdapter adapter;
    final VisitorListAdapter.UpcomingVisitorViewHolder holder;
    final Visitor visitor;

    VisitorCancelClickListener(VisitorListAdapter listAdapter, VisitorListAdapter.UpcomingVisitorViewHolder viewHolder, Visitor item) {
        adapter = listAdapter;
        holder = viewHolder;
        visitor = item;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.context);
        builder.setMessage("This will cancel the Invitation.");
        builder.setPositiveButton("OK", new CancelConfirmListener(this));
        // Empty handler: the dialog still closes by default and the invite stays as it was.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        // Set before show() so that the button recoloring runs as soon as the dialog appears.
        dialog.setOnShowListener(new CancelDialogShowListener(this, dialog));
        dialog.show();
    }
}
