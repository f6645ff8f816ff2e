/*
 * Lists society committee members, each with a capitalized name and its initial, a role label on a
 * tinted background, and a formatted phone number. Tapping the call area stores that member's
 * number in a shared field. It then either dials when CALL_PHONE is granted, or shows
 * PermissionDialogFragment in "denied" or "permission" mode depending on a stored flag. In
 * permission mode, confirming calls callPhone, which checks the permission again before dialing.
 * The list can be replaced or extended, but neither method notifies the adapter, so the caller
 * must trigger a redraw.
 */
package com.app.nobrokerhood.adapters;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.EmergencyDirectoryActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.ResidentModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;
import java.util.List;

public class SocietyCommitteeAdapter extends RecyclerView.Adapter<SocietyCommitteeAdapter.ResidentViewHolder> {

/**
 * A raw list; each entry is cast to ResidentModel during binding, and a wrong type is caught and
 * logged for that row.
 */
private List residents;

/**
 * Holds the number of the last tapped member. callPhone takes no argument and dials this value,
 * including when it runs later from the permission dialog's confirm callback.
 */
private String phone;

/**
 * The host screen, used for permission checks, resources and the fragment manager.
 */
public EmergencyDirectoryActivity activity;

    public SocietyCommitteeAdapter(List residents, EmergencyDirectoryActivity activity) {
        this.residents = residents;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return residents.size();
    }

    /**
     * Appends to the list held here, which is the same object the caller supplied; the caller must
     * notify the adapter for new rows to appear.
     */
    public void addResidents(List residents) {
        this.residents.addAll(residents);
    }

    public void callPhone() {
        // Without the permission, this requests it with code 2204 and does not dial on this call.
        if (AppUtils.getInstance().lacksCallPermission(activity)) {
            AppUtils.getInstance().requestCallPermission(activity, 2204);
        } else {
            try {
                AppUtils.dialPhone(phone, activity);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onBindViewHolder(ResidentViewHolder viewHolder, int position) {
        try {
            // Every row hides the type section, whatever the resident.
            viewHolder.typeLinearLayout.setVisibility(View.GONE);
            final ResidentModel resident = (ResidentModel) residents.get(position);

            if(resident != null) {
                if(resident.getName() != null) {
                    // Upper-cases only the first character, e.g. "asha" becomes "Asha" with the
                    // initial "A". An empty name throws in substring, and the outer catch logs it,
                    // leaving the row partly bound.
                    String name = resident.getName().substring(0, 1).toUpperCase() + resident.getName().substring(1);
                    viewHolder.nameView.setText(name);
                    viewHolder.initialView.setText(name.substring(0,1));
                } else {
                    viewHolder.nameView.setText("--");
                }

                if(viewHolder.apartmentView != null) {

                    // The role label's background is a GradientDrawable whose fill is recolored
                    // here; any other background type fails the cast and is logged.
                    GradientDrawable drawable = (GradientDrawable) viewHolder.apartmentView.getBackground();
                    if(resident.getEntityType() != null ) {

                        viewHolder.apartmentView.setText(resident.getEntityType());
                        // Every non-null entity type gets the same fixed color, while a null one
                        // shows "--" tinted with the color AppUtils returns for "NA".
                        drawable.setColor(activity.getResources().getColor(R.color.cook));
                    } else {
                        viewHolder.apartmentView.setText("--");

                        drawable.setColor(AppUtils.getRoleColor("NA", activity));

                    }
                }
                if(resident.getPhone() != null) {
                    viewHolder.phoneView.setText(AppUtils.getInstance().formatPhoneForDisplay(resident.getPhone()));
                    viewHolder.callLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stored at tap time, so callPhone dials this member even if it is
                            // invoked later from the dialog.
                            phone = resident.getPhone();


                            AppUtils.getInstance().logAnalyticsEvent("SocietyCommiteeDirectory",
                                    "CallSocietyCommitee", new HashMap<>());

                            boolean isCallingPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                            if (isCallingPermissionGranted) {
                            callPhone();
                            } else {
                                // A stored true under "permission_call" selects the denied-mode
                                // dialog, with no callback attached to it here. Otherwise the
                                // permission-mode dialog is shown, and it dials through callPhone
                                // when confirmed.
                                if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "permission_call", false)) {
                                    PermissionDialogFragment fragment = new PermissionDialogFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bundle_key", "denied");
                                    bundle.putString("bundleTitleKey", "permission_call");
                                    fragment.setArguments(bundle);
                                    fragment.show(activity.getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                                } else {
                                    PermissionDialogFragment fragment = new PermissionDialogFragment();
                                    fragment.setPermissionCallback(new ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            callPhone();
                                        }
                                    });
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bundle_key", "permission");
                                    bundle.putString("bundleTitleKey", "permission_call");
                                    fragment.setArguments(bundle);
                                    fragment.show(activity.getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                                }
                            }
                        }
                    });
                } else {
                    viewHolder.phoneView.setText("NA");
                    // The listener is cleared so a recycled row cannot dial a number bound for an
                    // earlier resident.
                    viewHolder.callLinearLayout.setOnClickListener(null);
                }


            }
        }catch(Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public ResidentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.society_commitee_item, parent, false);
        return new ResidentViewHolder(view);
    }

    /**
     * Replaces the list reference; as with addResidents, no notify call is made here.
     */
    public void setResidents(List residents) {
        this.residents = residents;
    }

    public class ResidentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView apartmentView;
        public TextView phoneView;
        public LinearLayout callLinearLayout;
        public LinearLayout typeLinearLayout;
        public TextView initialView;

        public ResidentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.residentNameTextView);
            TextView apartmentNameView = (TextView) itemView.findViewById(R.id.apartmentNameTextView);
            apartmentView = (TextView) itemView.findViewById(R.id.residentRoleTextView);
            phoneView = (TextView) itemView.findViewById(R.id.phoneNumberTextView);
            ImageView callImageView = (ImageView)itemView.findViewById(R.id.callImageView);
            callLinearLayout = (LinearLayout) itemView.findViewById(R.id.callLinearLayout);
            typeLinearLayout = (LinearLayout) itemView.findViewById(R.id.typeLinearLayout);
            initialView = (TextView) itemView.findViewById(R.id.textViewNameIcon);
        }
    }
}
