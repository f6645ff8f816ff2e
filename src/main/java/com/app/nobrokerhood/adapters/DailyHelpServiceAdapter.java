/*
 * Fills a RecyclerView with daily-help service types for AddHelpDialogFragment, one row per
 * MyDailyHelpInviteModel showing its name, an icon and a role-coloured dot. The adapter reads the
 * fragment's "openMyService" argument once in its constructor and forwards it when a row is
 * tapped. A tap goes to NotifyGateOptionActivity when the fragment's fromBundle flag is set, and
 * otherwise to AddDailyHelpActivity, which is started for a result. The fragment also scopes the
 * Glide image loads and supplies the activity used for intents and colours.
 */
package com.app.nobrokerhood.adapters;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddDailyHelpActivity;
import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.app.nobrokerhood.fragments.AddHelpDialogFragment;
import com.app.nobrokerhood.models.MyDailyHelpInviteModel;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class DailyHelpServiceAdapter extends RecyclerView.Adapter<DailyHelpServiceAdapter.ServiceViewHolder> {

    /**
     * Logo base URL, fetched from AppUtils on the first bind that has an icon name and reused for
     * every later row.
     */
    String imageBaseUrl;
    private AddHelpDialogFragment fragment;
    private List<MyDailyHelpInviteModel> items;
    /**
     * True only when the fragment's arguments hold "openMyService" set to true; absent arguments
     * or a missing key leave it false.
     */
    private boolean openMyServiceFlag;

    public DailyHelpServiceAdapter(List<MyDailyHelpInviteModel> items, AddHelpDialogFragment fragment) {
        this.items = items;
        this.fragment = fragment;
        if (fragment.getArguments() != null && fragment.getArguments().containsKey("openMyService")) {
            if (fragment.getArguments().getBoolean("openMyService")) {
                openMyServiceFlag = true;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        // Any exception while binding is logged and the rest of the binding for this row is
        // skipped, so the row can keep views from the item it showed before.
        try {
            MyDailyHelpInviteModel item = items.get(position);
            holder.nameText.setText(item.getDisplay_name());
            if (item.getIconName() != null && null != holder.iconImage) {
                if (imageBaseUrl == null) {
                    imageBaseUrl = AppUtils.getInstance().getLogoBaseUrl();
                }
                // Base URL and icon name are concatenated with no separator, so the base URL has
                // to end with any slash the path needs.
                Glide.with(fragment)
                        .load(imageBaseUrl + item.getIconName())
                        .into(holder.iconImage);

            } else {
                // Rows without an icon name fall back to the generic help_other drawable.
                Glide.with(fragment).load(R.drawable.help_other).into(holder.iconImage);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if (fragment.fromBundle)// for getting domestic staff support from local services
                        {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "SelectService-localServices", new HashMap<>());

                            // The service is wrapped under the fixed "Others" category, with its
                            // type id and display name and an empty last field, and is passed as
                            // the "ITEM" extra.
                            NotifyGateRemoteConfig notifyGateRemoteConfig = new NotifyGateRemoteConfig("Others", item.getTypeId(), item.getDisplay_name(), "");

                            Intent intent = new Intent(fragment.getActivity(), NotifyGateOptionActivity.class);
                            intent.putExtra("bundleTitleKey", "others");
                            intent.putExtra("ITEM", notifyGateRemoteConfig);
                            fragment.startActivity(intent);
                        } else {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "SelectService-addHelp", new HashMap<>());
                            Intent intent = new Intent(fragment.getActivity(), AddDailyHelpActivity.class);
                            intent.putExtra("bundleItem", item.getDisplay_name());
                            intent.putExtra("openMyService", openMyServiceFlag);
                            // Started from the fragment's activity rather than the fragment, so
                            // the result for request code 1276 arrives in the activity's
                            // onActivityResult; the openMyService flag travels along as an extra.
                            fragment.getActivity().startActivityForResult(intent, 1276);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // The dot is tinted with the role colour for the item's type id; SRC_ATOP paints that
            // colour over the drawable's visible pixels.
            int roleColor = AppUtils.getRoleColor(item.getTypeId(), fragment.getActivity());
            holder.dotImage.setColorFilter(roleColor, android.graphics.PorterDuff.Mode.SRC_ATOP);


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item, parent, false);
        return new ServiceViewHolder(view);
    }

    /**
     * Swaps the backing list without any notify call, so the RecyclerView redraws only once the
     * caller notifies it.
     */
    public void setItems(List<MyDailyHelpInviteModel> items) {
        this.items = items;
    }

    /**
     * Holds the three views found in bottom_sheet_item; a view missing from that layout stays
     * null.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView dotImage;
        public ImageView iconImage;

        public ServiceViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameTextView);
            dotImage = view.findViewById(R.id.dotImageView);
            iconImage = view.findViewById(R.id.iconImageView);
        }
    }

}
