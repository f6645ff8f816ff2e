/*
 * Lists the user's flats in a RecyclerView for MyFlatsActivity, with one extra row at the end that
 * opens the add-flat flow. Each real row shows the flat and society name, a status derived from
 * ownership type and occupancy, a verification banner and the parking spots read from the
 * encrypted user-data cache. Taps, the delete icon and the overflow menu dispatch back to
 * MyFlatsActivity according to ownership type, so the Activity passed in has to be a
 * MyFlatsActivity. The trailing row is a ResidentApartment with view type 2, appended by both the
 * constructor and updateApartments; the view type selects the layout in onCreateViewHolder and the
 * branch in onBindViewHolder.
 */
package com.app.nobrokerhood.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.activities.MyFlatsActivity;
import com.app.nobrokerhood.models.Parking;
import com.app.nobrokerhood.models.ParkingWrapper;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlatListAdapter extends RecyclerView.Adapter<FlatListAdapter.FlatViewHolder> {

    /**
     * Used as a context and, cast to MyFlatsActivity, for every flat action.
     */
    private Activity activity;
    private List<ResidentApartment> apartments;

    /**
     * The Add Flat entry is appended to the caller's list object itself, so that list has to be
     * mutable and the caller sees it grow by one.
     */
    public FlatListAdapter(Activity activity, List<ResidentApartment> apartments) {
        this.activity = activity;
        this.apartments = apartments;

        // Trailing "Add Flat" entry
        ResidentApartment addFlatItem = new ResidentApartment();
        addFlatItem.setViewType(2);
        this.apartments.add(addFlatItem);
    }

    @Override
    public int getItemCount() {
        return apartments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every nonzero view type collapses to 2, so any non-flat entry renders as the Add Flat
        // row; type 0 goes to the superclass, which returns 0.
        int viewType = apartments.get(position).getViewType();
        if (viewType == 0) {
            return super.getItemViewType(position);
        } else {
            return 2;
        }
    }

    /**
     * Like the constructor, appends a fresh Add Flat entry to the given list before redrawing; a
     * list that already holds one ends up with two such rows.
     */
    public void updateApartments(List<ResidentApartment> apartments) {
        this.apartments = apartments;
        ResidentApartment addFlatItem = new ResidentApartment();
        addFlatItem.setViewType(2);
        this.apartments.add(addFlatItem);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FlatViewHolder holder, int position) {
        try {
            final ResidentApartment apartment = apartments.get(position);

            // Type 0 marks a real flat; every other type takes the Add Flat branch at the end.
            if (apartment.getViewType() == 0) {
                // Both names are joined with a comma when both exist, e.g. apartment "A-101" in
                // society "Lake View" shows "A-101, Lake View"; otherwise whichever name exists is
                // shown, or "NA".
                if (apartment.getApartment() != null && apartment.getSociety() != null) {
                    holder.flatNameText.setText(apartment.getApartment().getName() + ", " + apartment.getSociety().getName());
                } else if (apartment.getApartment() != null) {
                    holder.flatNameText.setText(apartment.getApartment().getName());
                } else if (apartment.getSociety() != null) {
                    holder.flatNameText.setText(apartment.getSociety().getName());
                } else {
                    holder.flatNameText.setText("NA");
                }

                // A flat with no apartment skips the status block below.
                if (apartment.getApartment() != null && !TextUtils.isEmpty(apartment.getApartment().getOwnershipType())) {
                    // Ownership types are compared ignoring case, but occupancy has to equal
                    // "LETOUT", "VACANT" or "SELF" exactly. Tenant always shows "Residing as
                    // Tenant"; Owner, OWNER_FAMILY, RESIDENT_FAMILY and TENANT_FAMILY map those
                    // three statuses to the same texts and a null status to "NA". Any other
                    // ownership or status value leaves statusText as it was last set.
                    if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Tenant")) {
                        holder.statusText.setText("Residing as Tenant");
                    } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Owner")) {
                        if (null == apartment.getApartment() || null == apartment.getApartment().getOccupancyStatus()) {
                            holder.statusText.setText("NA");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("LETOUT")) {
                            holder.statusText.setText("Tenant Residing");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("VACANT")) {
                            holder.statusText.setText("House Vacant");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("SELF")) {
                            holder.statusText.setText("Currently Residing");
                        }
                    } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("OWNER_FAMILY")) {
                        if (null == apartment.getApartment() || null == apartment.getApartment().getOccupancyStatus()) {
                            holder.statusText.setText("NA");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("LETOUT")) {
                            holder.statusText.setText("Tenant Residing");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("VACANT")) {
                            holder.statusText.setText("House Vacant");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("SELF")) {
                            holder.statusText.setText("Currently Residing");
                        }
                    } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("RESIDENT_FAMILY")) {
                        if (null == apartment.getApartment() || null == apartment.getApartment().getOccupancyStatus()) {
                            holder.statusText.setText("NA");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("LETOUT")) {
                            holder.statusText.setText("Tenant Residing");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("VACANT")) {
                            holder.statusText.setText("House Vacant");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("SELF")) {
                            holder.statusText.setText("Currently Residing");
                        }
                    } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("TENANT_FAMILY")) {
                        if (null == apartment.getApartment() || null == apartment.getApartment().getOccupancyStatus()) {
                            holder.statusText.setText("NA");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("LETOUT")) {
                            holder.statusText.setText("Tenant Residing");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("VACANT")) {
                            holder.statusText.setText("House Vacant");
                        } else if (apartment.getApartment().getOccupancyStatus().equals("SELF")) {
                            holder.statusText.setText("Currently Residing");
                        }
                    }
                }

                // Reset before deciding, because a recycled holder may still show the banner from
                // another flat.
                holder.verificationPendingLayout.setVisibility(View.GONE);
                // A missing apartment or ownershipType shows no banner. Only the Tenant and Owner
                // types can show the pending banner.
                if (apartment.getApartment() == null || TextUtils.isEmpty(apartment.getApartment().getOwnershipType())) {

                } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Tenant") || apartment.getApartment().getOwnershipType().equalsIgnoreCase("Owner")) {
                    // The banner appears only when MyFlatsActivity's check, called with false,
                    // returns false; family ownership types never reach this check.
                    boolean isActionPending = ((MyFlatsActivity) activity).checkNoPendingAction(apartment.getApartment().getId(), false);
                    if (!isActionPending)
                        holder.verificationPendingLayout.setVisibility(View.VISIBLE);
                } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("OWNER_FAMILY")) {

                } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("RESIDENT_FAMILY")) {

                }

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // With a null apartment this call throws and the catch below prints
                            // the trace, so the tap does nothing; an empty ownership type also
                            // does nothing.
                            if (!TextUtils.isEmpty(apartment.getApartment().getOwnershipType())) {
                                AppUtils.getInstance().logAnalyticsEvent("MyFlats", "EditFlat", new HashMap<>());
                                if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Tenant") || apartment.getApartment().getOwnershipType().equalsIgnoreCase("Owner")) {
                                    // Only Tenant and Owner flats open the editor, and only when
                                    // the same check, now called with true, returns true; the
                                    // editor receives society, area and apartment and replies
                                    // under request code 100.
                                    boolean isActionPending = ((MyFlatsActivity) activity).checkNoPendingAction(apartment.getApartment().getId(), true);
                                    if (isActionPending) {
                                        Intent intent = new Intent(holder.context, AddNewFlatActivity.class);
                                        intent.putExtra("SOCIETY", apartment.getSociety());
                                        intent.putExtra("AREA", apartment.getArea());
                                        intent.putExtra("APARTMENT", apartment.getApartment());
                                        activity.startActivityForResult(intent, 100);
                                    }
                                } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("OWNER_FAMILY")) {
                                    // Family members get a toast instead of the editor;
                                    // TENANT_FAMILY and unknown types do nothing on tap.
                                    AppUtils.getInstance().showToast(activity.getResources().getString(R.string.family_member_can_not_edit_this_flat), activity);
                                } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("RESIDENT_FAMILY")) {
                                    AppUtils.getInstance().showToast(activity.getResources().getString(R.string.family_member_can_not_edit_this_flat), activity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete icon treats the two editable types differently: a Tenant flat
                        // goes through MyFlatsActivity's delete dialog, while an Owner flat is
                        // deactivated at once by apartment id with no dialog. Family types get a
                        // toast, and other types do nothing.
                        if (apartment.getApartment() != null && !TextUtils.isEmpty(apartment.getApartment().getOwnershipType())) {
                            if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Tenant") || apartment.getApartment().getOwnershipType().equalsIgnoreCase("Owner")) {
                                if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Tenant")) {
                                    ((MyFlatsActivity) activity).showDeleteFlatDialog(apartment, "tenant", false);
                                } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Owner")) {
                                    ((MyFlatsActivity) activity).deactivateFlat(apartment.getApartment().getId(), "owner");
                                }
                            } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("OWNER_FAMILY")) {
                                AppUtils.getInstance().showToast(activity.getResources().getString(R.string.family_member_can_not_delete_this_flat), activity);
                            } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("RESIDENT_FAMILY")) {
                                AppUtils.getInstance().showToast(activity.getResources().getString(R.string.family_member_can_not_delete_this_flat), activity);
                            }
                        }
                    }
                });

                // A new store over the "user_data" cache is built on each bind and its cached
                // wrapper read; a null cache leaves the parking list empty.
                EncryptedFileStore<UserDataWrapper> fileStore = new EncryptedFileStore<>(activity, "user_data", UserDataWrapper.class, "/db/custom");
                UserDataWrapper cachedData = fileStore.getCached();


                List<String> parkingItems = new ArrayList<>();
                if (cachedData != null) {
                    // Collects the names of parkings whose wrapper's apartment id equals this
                    // flat's id, dropping null entries and blank names.
                    for (ParkingWrapper parkingWrapper : cachedData.getData().getParkings()) {
                        if (apartment.getApartment() != null && parkingWrapper.getApartmentId().equals(apartment.getApartment().getId())) {
                            for (Parking parking : parkingWrapper.getData()) {
                                if (parking != null && !TextUtils.isEmpty(parking.getName()))
                                    parkingItems.add(parking.getName());
                            }
                        }
                    }
                }

                // An empty list joins to an empty string and shows "--"; otherwise names are
                // joined with ", ", e.g. "P1" and "P2" give "P1, P2".
                if (TextUtils.isEmpty(TextUtils.join(",", parkingItems)))
                    holder.parkingText.setText("--");
                else
                    holder.parkingText.setText(TextUtils.join(", ", parkingItems));

                // The overflow icon can be absent from the inflated layout; then findViewById left
                // it null and no menu is wired.
                if (holder.overflowImage != null) {
                    holder.overflowImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //creating a popup menu
                            PopupMenu popup = new PopupMenu(activity, view);
                            //inflating menu from xml resource
                            popup.getMenuInflater().inflate(R.menu.delete_flat_menu, popup.getMenu());

                            // Unlike the delete icon, Remove sends both Tenant and Owner flats
                            // through showDeleteFlatDialog, with "tenant" or "owner" as the role.
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.id.action_remove) {
                                        AppUtils.getInstance().logAnalyticsEvent("MyFlats", "RemoveFlats", new HashMap<>());
                                        if (apartment.getApartment() != null && !TextUtils.isEmpty(apartment.getApartment().getOwnershipType())) {
                                            if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Tenant") || apartment.getApartment().getOwnershipType().equalsIgnoreCase("Owner")) {
                                                if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Tenant")) {
                                                    ((MyFlatsActivity) activity).showDeleteFlatDialog(apartment, "tenant", false);
                                                } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("Owner")) {
                                                    ((MyFlatsActivity) activity).showDeleteFlatDialog(apartment, "owner", false);
                                                }
                                            } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("OWNER_FAMILY")) {
                                                AppUtils.getInstance().showToast(activity.getResources().getString(R.string.family_member_can_not_delete_this_flat), activity);
                                            } else if (apartment.getApartment().getOwnershipType().equalsIgnoreCase("RESIDENT_FAMILY")) {
                                                AppUtils.getInstance().showToast(activity.getResources().getString(R.string.family_member_can_not_delete_this_flat), activity);
                                            }
                                        }
                                    }
                                    // Returns true for every menu item, marking the click handled
                                    // even when it is not Remove.
                                    return true;
                                }
                            });
                            //displaying the popup
                            popup.show();

                        }
                    });
                }
            } else {
                // The Add Flat row logs analytics and hands off to MyFlatsActivity.openAddFlat
                // rather than starting an activity itself.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.getInstance().logAnalyticsEvent("MyFlats", "AddFlat", new HashMap<>());
                        ((MyFlatsActivity) activity).openAddFlat();
                    }
                });
                holder.addText.setText("Add Flat");
            }
        } catch (Exception e) {
            // Any exception during binding, such as a failed cast to MyFlatsActivity, is printed
            // and the row keeps whatever was bound before it.
            e.printStackTrace();
        }
    }

    @Override
    public FlatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 2 inflates the Add Flat layout; every other type uses flat_item, whose views
        // the real-row branch expects.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flat_item, parent, false);
        }
        return new FlatViewHolder(view);
    }

    /**
     * Shared by both layouts, so ids absent from the inflated layout leave their fields null; real
     * rows use the flat_item fields, while the Add Flat row uses only rootView and addText.
     */
    public class FlatViewHolder extends RecyclerView.ViewHolder {
        public TextView flatNameText, statusText, parkingText, addText;
        public ImageView deleteImage, overflowImage;
        public View rootView;
        /**
         * Context of the row view, used as the source context for the edit intent.
         */
        public Context context;
        public LinearLayout verificationPendingLayout;


        public FlatViewHolder(View view) {
            super(view);
            rootView = view;
            flatNameText = view.findViewById(R.id.flatName);
            statusText = view.findViewById(R.id.flatStatus);
            LinearLayout vacantLayout = view.findViewById(R.id.vacantLinearLayout);
            ImageView flatType = view.findViewById(R.id.flatTypeImageView);
            parkingText = view.findViewById(R.id.textViewParking);
            addText = view.findViewById(R.id.add_text_view);
            deleteImage = view.findViewById(R.id.imageViewDelete);
            overflowImage = view.findViewById(R.id.overflowImageView);
            context = view.getContext();
            verificationPendingLayout = view.findViewById(R.id.verificationPendingLinearLayout);
        }
    }
}
