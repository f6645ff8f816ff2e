/*
 * Shows a selectable list of gate-notify services and tracks one selected position. Each row shows
 * a display name and a logo. The logo comes from the logo base URL plus the item's icon name when
 * both exist, and from loadCourierLogo by id otherwise. Tapping a row selects it and rebinds all
 * rows, except in EDIT_CAB or EDIT_DELIVERY mode, where a toast says the company cannot be
 * changed. The selected row gets a green bordered background and raised elevation, and binding it
 * calls the dismiss listener. Items are a raw list and are cast to NotifyGateRemoteConfig on every
 * access.
 */
package com.app.nobrokerhood.adapters;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.DismissListener;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyGateServiceAdapter extends RecyclerView.Adapter<NotifyGateServiceAdapter.ServiceHolder> {

    /**
     * -1 means nothing is selected; no row position equals it, so every row binds unselected.
     */
    private int selectedPosition = -1;
    /**
     * Raw list; each element must be a NotifyGateRemoteConfig, or the cast during binding throws
     * and the exception is logged.
     */
    public ArrayList items = new ArrayList();
    private Activity activity;
    private String mode;
    private DismissListener selectionListener;
    /**
     * Cached on the first bind from AppUtils; if that call returns null, it is fetched again on
     * later binds.
     */
    String iconBaseUrl;

    /**
     * Sets only the items; activity, mode and the dismiss listener stay null.
     */
    public NotifyGateServiceAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(NotifyGateServiceAdapter.ServiceHolder holder, int position) {
        try {
            if (iconBaseUrl == null)
                iconBaseUrl = AppUtils.getInstance().getLogoBaseUrl();
            if (iconBaseUrl != null && ((NotifyGateRemoteConfig) items.get(position)).getIconName() != null) {

                Glide.with(holder.nameText.getContext())
                        .load(AppUtils.getInstance().getLogoBaseUrl() + ((NotifyGateRemoteConfig) items.get(position)).getIconName())
                        .into(holder.iconView);
            } else {
                AppUtils.getInstance().loadCourierLogo(holder.iconView, ((NotifyGateRemoteConfig) items.get(position)).getId());
            }

            holder.nameText.setText(((NotifyGateRemoteConfig) items.get(position)).getDisplayName());

            // position is captured at bind time; after notifyDataSetChanged, each row is rebound
            // with a fresh listener.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit modes are matched exactly, while the analytics modes below ignore case;
                    // in an edit mode the selection does not change.
                    if ("EDIT_CAB".equals(mode)) {
                        AppUtils.getInstance().showToast(activity.getResources().getString(R.string.cannot_change_company), activity);
                    } else if ("EDIT_DELIVERY".equals(mode)) {
                        AppUtils.getInstance().showToast(activity.getResources().getString(R.string.cannot_change_company), activity);
                    } else {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }

                    // Logged after the tap is handled, only when mode is cab or delivery in any
                    // letter case.
                    if (mode != null && mode.equalsIgnoreCase("cab"))
                        AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "SelectSuggestedCabs", new HashMap<>());
                    else if (mode != null && mode.equalsIgnoreCase("delivery"))
                        AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "SelectSuggestedDelivery", new HashMap<>());

                }

            });

            // Runs on every bind of the selected row, including rebinds after scrolling or notify
            // calls, so onDismiss can fire more than once per selection.
            if (selectedPosition == position) {
                if (selectionListener != null)
                    selectionListener.onDismiss();
                holder.container.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(activity, R.color.white, R.color.button_green));
                // setElevation exists only from API 21, so older devices get just the border
                // change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    holder.container.setElevation(10.0f);
            } else {
                holder.container.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(activity, R.color.color_FAFAFA, R.color.color_DDDDDD));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    holder.container.setElevation(0.0f);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    @Override
    public NotifyGateServiceAdapter.ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_gate_service_list_item_layout, parent, false);
        return new ServiceHolder(itemView);
    }

    public class ServiceHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView nameText;
        ImageView iconView;

        public ServiceHolder(View itemView) {
            super(itemView);
            itemView.getContext();
            container = itemView.findViewById(R.id.ll_item_contrainer);
            nameText = itemView.findViewById(R.id.textView);
            iconView = itemView.findViewById(R.id.img_view);
        }
    }

    /**
     * Does not notify; call notifyDataSetChanged afterwards to redraw the highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public NotifyGateServiceAdapter(ArrayList items, Activity activity, String mode, DismissListener selectionListener) {
        this.items = items;
        this.activity = activity;
        this.mode = mode;
        this.selectionListener = selectionListener;
    }

}
