/*
 * Receives the server reply to removeTenant's update post and keeps the fragment, the removed
 * person's id and the list position that local removal needs. On sts 1 it loads the cached user
 * data from the encrypted store under "user_data" and goes through the tenant groups of this
 * flat's apartment, then starts a user-data refresh and leaves the local removal to
 * RemoveTenantDone; on sts 0 it shows the server's message.
 */
package com.app.nobrokerhood.fragments;

import com.android.volley.VolleyError;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Person;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.TenantsWrapper;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;

import java.util.List;

/**
 * After the person info is removed from the server we refresh the user data and remove the
 * tenant from the recyclerview locally
 */

class RemoveTenantCallback implements ResponseCallback<Response> {
    final AddTenantFragment fragment;
    final String personId;
    /**
     * The position is captured when the request is sent and is used unchanged once the refresh
     * finishes.
     */
    final int position;

    RemoveTenantCallback(AddTenantFragment fragment, String personId, int position) {
        this.fragment = fragment;
        this.personId = personId;
        this.position = position;
    }

    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void onSuccess(Response response) {
        if (response.getSts() == 1) {
            EncryptedFileStore<UserDataWrapper> fileStore = new EncryptedFileStore(fragment.getActivity(), "user_data", UserDataWrapper.class, "/db/custom");
            // Assumes user data is already cached; getData() is called on it directly.
            UserDataWrapper wrapper = fileStore.getCached();
            List<TenantsWrapper> tenants = wrapper.getData().getTenants();
            for (TenantsWrapper t : tenants) {
                // Tenant groups are matched to the current flat by apartment id, ignoring case.
                if (t.getApartmentId().equalsIgnoreCase(((AddNewFlatActivity) fragment.helper.getActivityInstance()).apartmentId)) {
                    List<Person> currentTenants = t.getData();
                    for (Person p : currentTenants) {
                        if (p.getId().equalsIgnoreCase(this.personId)) {
                        }
                    }
                }
            }
            // The row leaves the list only after the refresh reports completion, not when the
            // server replies.
            ContactUpdateListener listener = new RemoveTenantDone(this);
            AppUtils.getInstance().refreshUserData(fragment.getContext(), listener);
        } else if (response.getSts() == 0)
            AppUtils.getInstance().showToast(response.getMsg(), fragment.getContext());
    }


}
