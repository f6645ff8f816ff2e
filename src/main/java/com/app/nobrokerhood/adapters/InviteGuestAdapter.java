/*
 * Shows a list of name strings as tappable chips and tracks which are chosen in a boolean array
 * that runs parallel to the list by index. Tapping a row flips its flag, logs an analytics event
 * and redraws every row. Binding paints the row's background green or white from that flag, and if
 * the activity is a GatePassActivity it asks it to refresh its send button. selectMatching
 * pre-selects items from a free-text string. The array is sized once in the constructor, so it
 * only lines up with the list while the list keeps its length.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.GatePassActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.HashMap;
import java.util.List;

public class InviteGuestAdapter extends RecyclerView.Adapter<InviteGuestAdapter.InviteGuestViewHolder> {

    private List<String> items;
    /**
     * One flag per index of items. getSelected returns this live array, so callers read and change
     * the same state the rows are drawn from.
     */
    private boolean[] selected;
    private ScreenshotFeedbackActivity activity;

    public InviteGuestAdapter(List<String> items, ScreenshotFeedbackActivity activity) {
        this.items = items;
        this.selected = new boolean[items.size()];
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<String> getItems() {
        return items;
    }

    public boolean[] getSelected() {
        return selected;
    }

    @Override
    public void onBindViewHolder(InviteGuestViewHolder holder, final int position) {

        // The name is captured for the click listener so the analytics event uses the text shown
        // in this row.
        final String name = this.items.get(position);
        holder.nameText.setText(name);
        // The icon is hidden on every bind, so the row shows only the name.
        holder.icon.setVisibility(View.GONE);

        // The listener captures the position given at bind time and toggles the flag at that
        // index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (selected[position]) {
                        // The event name is the row text plus a suffix, e.g. "Guest" gives
                        // "Guest-unselected" here and "Guest-selected" below.
                        AppUtils.getInstance().logAnalyticsEvent("GatePass",name + "-unselected",new HashMap<>());
                        selected[position] = false;
                    } else {
                        AppUtils.getInstance().logAnalyticsEvent("GatePass",name + "-selected",new HashMap<>());
                        selected[position] = true;
                    }

                    // Redraws all rows, not just the tapped one, so colours refresh and the send
                    // button update at the end of binding runs again.
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The container's background must be a GradientDrawable, otherwise this cast throws; its
        // stroke and fill are then recoloured in place.
        final GradientDrawable border = (GradientDrawable) holder.container.getBackground();

        // Selected rows get a green border, green fill and white text; unselected rows get a grey
        // border, white fill and 707070-coloured text.
        if (selected[position]) {
            border.setStroke(1, activity.getResources().getColor(R.color.green));
            border.setColor(activity.getResources().getColor(R.color.green));
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            border.setStroke(1, activity.getResources().getColor(R.color.grey));
            border.setColor(activity.getResources().getColor(R.color.white));
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_707070));
        }

        // Runs on every bind, so after each toggle the activity's send button follows the current
        // selection.
        if (activity != null) {
            if (activity instanceof GatePassActivity) {
                ((GatePassActivity) activity).updateSendButtonState();
            }
        }
    }

    @Override
    public InviteGuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both branches inflate the same item layout, so the activity type does not change the row
        // view.
        if (activity instanceof GatePassActivity) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invite_guest_adapter_item, parent, false);

            return new InviteGuestViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invite_guest_adapter_item, parent, false);

            return new InviteGuestViewHolder(itemView);
        }
    }

    public class InviteGuestViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout container;
        public ImageView icon;

        public InviteGuestViewHolder(View view) {
            super(view);

            // Get the context of the view
            Context context = this.itemView.getContext();
            // Text view displays the name
            nameText = view.findViewById(R.id.nameTextView);
            // Image view, hidden when binding
            icon = view.findViewById(R.id.nameImageView);

            container = view.findViewById(R.id.container);


        }
    }

    /**
     * Checks whether the given value contains each item, ignoring case, not the other way round:
     * for "Delivery and cab", items "cab" and "delivery" are selected but "cab driver" is not.
     * Flags are only set, never cleared, and a null value throws.
     */
    public void selectMatching(String value) {
        for (int i = 0; i < items.size(); i++) {
            if (value.toLowerCase().contains(items.get(i).toLowerCase())) {
                selected[i] = true;
            }
        }

        notifyDataSetChanged();
    }
}
