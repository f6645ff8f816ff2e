/*
 * Handles OK in the cancel dialog opened from the popup menu. It walks back through the menu
 * listener to the originating action listener and cancels that visitor's invite.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;

class CancelMenuConfirmListener implements DialogInterface.OnClickListener {
    final VisitorMenuItemListener outer;

    CancelMenuConfirmListener(VisitorMenuItemListener listener) {
        outer = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        VisitorActionClickListener clickListener = outer.outer;
        clickListener.adapter.cancelInvite(clickListener.visitor, clickListener.holder.context);
    }
}
