/*
 * Completes a tenant removal once user data has been refreshed: it drops the entry at the position
 * stored in the callback from the activity's list and updates the adapter.
 */
package com.app.nobrokerhood.fragments;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.utilities.AppUtils;

/**
 * This object removes the tenant locally after our server has removed it
 */

class RemoveTenantDone implements ContactUpdateListener {
    final RemoveTenantCallback callback;

    RemoveTenantDone(RemoveTenantCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUpdated() {
        // The refresh completes asynchronously, so the fragment may be detached by then; getString
        // and getActivity need it attached.
        if (!callback.fragment.isAdded() || callback.fragment.getActivity() == null) {
            return;
        }
        AppUtils.getInstance().showGreenToast(callback.fragment.getString(R.string.tenant_has_been_removed_from_your_flat), callback.fragment.getContext());
        ((AddNewFlatActivity) callback.fragment.getActivity()).contactList.remove(callback.position);
        callback.fragment.adapter.notifyItemRemoved(callback.position);
        // Rebinds from the removed row to the end so later rows pick up their shifted positions.
        callback.fragment.adapter.notifyItemRangeChanged(callback.position, ((AddNewFlatActivity) callback.fragment.getActivity()).contactList.size());
    }
}
