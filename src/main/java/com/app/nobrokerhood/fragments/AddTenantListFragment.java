/*
 * Shows the tenant contacts picked on earlier screens as a list the user confirms, then registers
 * them as tenants of the apartment held by the hosting AddNewFlatActivity. The contacts come from
 * the shared DoorAppController.items list, which is copied into tenants with one extra non-Contact
 * entry that renders as an "add more" row. On confirm, addTenantsToFlat runs at once if the
 * selected apartment is already LETOUT. Otherwise updateOccupancy first posts the LETOUT status,
 * refreshes user data and only then calls addTenantsToFlat. After the tenants are added, user data
 * is refreshed again, the back stack is unwound and the activity's selectedApartment is re-read
 * from the refreshed cache.
 */
package com.app.nobrokerhood.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by AddNewFlatActivity, because its societyName, selectedApartment and members
 * fields are read and written through a cast of getActivity().
 */
public class AddTenantListFragment extends BaseFragment {
    private View rootView;

    private RecyclerView tenantRecyclerView;

    private TenantAdapter tenantAdapter;

    /**
     * Raw list that mixes Contact objects with a trailing empty String. Any non-Contact entry gets
     * view type 1, the "add more" row. It stays null when DoorAppController.items was empty at
     * creation.
     */
    private List tenants;

    private TextView confirmTextView;


    /**
     * Sends every listed contact in one POST. Phones, names and emails go as comma-joined strings
     * that the server is expected to split by position, so the three lists must stay the same
     * length and order.
     */
    private void addTenantsToFlat() {


        ResponseCallback<UserDataWrapper> callback = new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper response) {
                android.util.Log.e("Tomas", "onSuccess: " + response.toString());
                // Only the exact message "Already exists!" gets its own toast. Any other status 0
                // reply, and any network error, shows nothing.
                if (response.getSts() == 0 && response.getMsg().equals("Already exists!")) {
                    AppUtils.getInstance().showToast(getString(R.string.tenant_is_already_a_resident_of_another_flat), getActivity());
                } else if (response.getSts() == 1) {
                    // Runs only after refreshUserData completes, so the cached user data read
                    // below already holds the apartment with its new tenants.
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            AppUtils.getInstance().showGreenToast(getString(R.string.tenant_added_successfully), getActivity());
                            // Result code 100 is handed back to whichever screen started this
                            // activity.
                            getActivity().setResult(100);
                            // Three pops unwind three fragment transactions, leaving this confirm
                            // screen and the steps that led to it.
                            getFragmentManager().popBackStack();
                            getFragmentManager().popBackStack();
                            getFragmentManager().popBackStack();
                            ((AddNewFlatActivity) getActivity()).members.clear();
                            try {
                                // The cached user data is searched for the apartment whose id
                                // matches societyName, ignoring case. For example, cached ids "A1"
                                // and "A2" with societyName "a2" select A2. If nothing matches,
                                // selectedApartment keeps its old value.
                                EncryptedFileStore<UserDataWrapper> fileStore = new EncryptedFileStore<>(getContext(), "user_data", UserDataWrapper.class, "/db/custom");
                                UserDataWrapper dataWrapper = fileStore.getCached();
                                for (ResidentApartment apartment : dataWrapper.getData().getApartments()) {
                                    if (apartment.getApartment().getId().equalsIgnoreCase(((AddNewFlatActivity) getActivity()).societyName)) {
                                        ((AddNewFlatActivity) getActivity()).selectedApartment = apartment.getApartment();
                                    }
                                }
                            } catch (Exception e) {
                                // A missing cache or an empty apartment list ends up here and is
                                // only logged. The toast, the result code and the navigation above
                                // have already happened.
                                Logger.logException(e);
                            }
                        }
                    };

                    AppUtils.getInstance().refreshUserData(getContext(), listener);
                }
            }

            @Override
            public void onError(VolleyError error) {


            }
        };

        // These are parallel lists. Email is always an empty string, so two contacts give phone
        // "p1,p2", name "n1,n2" and email ",".
        List phoneList = new ArrayList();
        List nameList = new ArrayList();
        List emailList = new ArrayList();

        // The trailing sentinel String fails the instanceof check and is skipped.
        for (Object object :  tenants) {
            if (object instanceof Contact) {
                if (object instanceof Contact) {
                    // A contact with no phone number is skipped entirely, so it adds no name
                    // either and the lists stay aligned. Only the first number is sent, formatted
                    // with the contact's country code.
                    if (((Contact) object).getPhoneList() != null && ((Contact) object).getPhoneList().size() > 0) {
                        phoneList.add(AppUtils.getInstance().formatPhoneNumber(((Contact) object).getPhoneList().get(0), ((Contact) object).getCountryCode()));
                        nameList.add(((Contact) object).getName());
                        emailList.add("");
                    }
                }
            }
        }

        Map map = new HashMap();
        map.put("phone", TextUtils.join(",", phoneList));
        map.put("email",TextUtils.join(",",emailList));
        map.put("name",TextUtils.join(",",nameList));
        // societyName is sent as the apartment id, and the same value is matched against apartment
        // ids after success.
        map.put("apartmentId", ((AddNewFlatActivity) getActivity()).societyName);

        ApiRequest apiRequest = new ApiRequest(ApiUrls.BASE_URL + "api/v1/secured/owner/tenant/add", map, Request.Method.POST, callback, UserDataWrapper.class);

        // The request runs behind a loading dialog shown through this fragment's fragment manager.
        apiRequest.executeWithLoader("Loading", getFragmentManager());
    }

    /**
     * Only called when there are tenants to show. Otherwise the RecyclerView never gets an
     * adapter.
     */
    private void setupRecyclerView() {
        tenantRecyclerView = rootView.findViewById(R.id.tenantRecyclerView);
        tenantAdapter = new TenantAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        tenantRecyclerView.setLayoutManager(layoutManager);
        tenantRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tenantRecyclerView.setAdapter(tenantAdapter);
    }

    /**
     * Posts the new occupancy status for the activity's apartment. On status 1 it refreshes user
     * data and then adds the tenants. On status 0 it shows the server's message. Network errors
     * show nothing.
     */
    public void updateOccupancy(String status) {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                android.util.Log.e("Tomas", "onSuccess: " + response.toString());
                if (response.getSts() == 1) {

                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            // Chaining the calls this way makes sure the occupancy update and the
                            // data refresh finish before the tenant request is sent.
                            addTenantsToFlat();
                        }
                    };

                    AppUtils.getInstance().refreshUserData(getContext(), listener);

                } else if (response.getSts() == 0) {
                    AppUtils.getInstance().showToast(response.getMsg(), getContext());
                }

            }

            @Override
            public void onError(VolleyError error) {


            }
        };

        Map map = new HashMap();
        map.put("apartmentId", ((AddNewFlatActivity) getActivity()).societyName);
        map.put("occupancy", status);

        ApiRequest apiRequest = new ApiRequest(ApiUrls.BASE_URL + "api/v1/secured/owner/update", map, Request.Method.POST, callback, Response.class);

        apiRequest.executeWithLoader("Loading", getFragmentManager());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_tenant_list2, container, false);
        View commonToolbarView = rootView.findViewById(R.id.commonToolbarRelativeLayout);
        TextView title = commonToolbarView.findViewById(R.id.titleTextView);
        title.setText(getResources().getString(R.string.confirm_tenant));
        commonToolbarView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        confirmTextView = rootView.findViewById(R.id.confirmTextView);

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the sentinel entry, tenants.size() is at least 2 whenever it was
                // built, so the size test only fails when tenants is null. The comparison with
                // LETOUT ignores case, and selectedApartment must be non-null here.
                if (tenants != null && tenants.size() > 0 && ((AddNewFlatActivity) getActivity()).selectedApartment.getOccupancyStatus().equalsIgnoreCase("LETOUT")) {
                    addTenantsToFlat();
                } else if (tenants != null && tenants.size() > 0) {
                    updateOccupancy("LETOUT");
                } else {
                    // Reached only when no contacts were available at creation time, so tenants
                    // was never built.
                    AppUtils.getInstance().showToast("Tenant list is empty", getContext());
                }
            }
        });


        // Contacts are copied from the shared list and then one empty String is appended. For
        // example, two contacts give three rows: two contact rows and the "add more" row.
        if (DoorAppController.getInstance().items != null && DoorAppController.getInstance().items.size() > 0) {
            tenants = new ArrayList<>();
            tenants.addAll(DoorAppController.getInstance().items);
            // This sentinel must stay last so that the "add more" row sits at the bottom of the
            // list.
            tenants.add(new String());
            setupRecyclerView();
        }

        return rootView;
    }

    /**
     * Reads the fragment's tenants field directly, so changes made to that list only show after a
     * notify call.
     */
    class TenantAdapter extends RecyclerView.Adapter<TenantAdapter.TenantViewHolder> {

        public class TenantViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView phoneText;
            public RelativeLayout buttonsLayout;
            public ImageView removeButton;

            public TenantViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.nameTextView);
                phoneText = itemView.findViewById(R.id.numberTextView);
                buttonsLayout = itemView.findViewById(R.id.buttonsRelativeLayout);
                removeButton = itemView.findViewById(R.id.removeButton);
                TextView text = itemView.findViewById(R.id.add_text_view);
            }

        }

        @Override
        public int getItemCount() {
            return tenants.size();
        }

        /**
         * Contact rows get type 0 and the sentinel gets type 1. These values must match the cases
         * in onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (tenants.get(position) instanceof Contact) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(TenantViewHolder holder, int position) {
            if (tenants.get(position) instanceof Contact) {
                final Contact contact = (Contact) tenants.get(position);

                if (contact.getName() != null) {
                    holder.nameText.setText(contact.getName());
                }

                // Shows the first phone number formatted with the contact's country code. If the
                // contact has no number, the view keeps whatever text it already had.
                if (contact.getPhoneList() != null && contact.getPhoneList().size() > 0) {
                    holder.phoneText.setText(AppUtils.getInstance().formatPhoneWithCode(contact.getPhoneList().get(0), contact.getCountryCode()));
                }

                // The action buttons are hidden on every contact row. The null check covers
                // layouts that do not contain this view.
                if(holder.buttonsLayout!=null)
                holder.buttonsLayout.setVisibility(View.GONE);

                if (holder.removeButton != null) {
                    holder.removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("tag", "size before remove : " + tenants.size());
                            // The contact is removed from both the local list and the shared
                            // DoorAppController.items, so the earlier selection screen sees the
                            // same set. When the shared list becomes empty, the screen goes back,
                            // because only the "add more" row would be left.
                            tenants.remove(contact);
                            Log.e("tag", "size after remove : " + tenants.size());
                            Log.e("tag", "size before remove app : " + DoorAppController.getInstance().items.size());
                            DoorAppController.getInstance().items.remove(contact);
                            Log.e("tag", "size after remove app : " + DoorAppController.getInstance().items.size());
                            TenantAdapter.this.notifyDataSetChanged();

                            if (DoorAppController.getInstance().items.size() == 0) {
                                getActivity().onBackPressed();
                            }


                        }
                    });
                }
                // Contact rows themselves respond to no taps. Only their remove button does.
                holder.itemView.setOnClickListener(null);
            } else {
                // Tapping the "add more" row returns to the previous screen so that more contacts
                // can be picked.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }

        @Override
        public TenantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v;
            TenantViewHolder holder = null;
            switch (viewType) {
                case 0:
                    v = inflater.inflate(R.layout.tenant_list_item_layout, parent, false);
                    holder = new TenantViewHolder(v);
                    break;

                case 1:
                    v = inflater.inflate(R.layout.add_more_tenant_layout, parent, false);
                    holder = new TenantViewHolder(v);
                    break;

                default:
                    break;

            }

            return holder;
        }
    }


}
