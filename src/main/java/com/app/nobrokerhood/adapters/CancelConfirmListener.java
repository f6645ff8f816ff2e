/*
 * Handles OK in the cancel-invitation dialog by asking the adapter to cancel the invite, using the
 * visitor and holder context kept by the owning click listener.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final VisitorCancelClickListener outer;

    CancelConfirmListener(VisitorCancelClickListener listener) {
        outer = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        outer.adapter.cancelInvite(outer.visitor, outer.holder.context);
    }
}
