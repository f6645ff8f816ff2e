/*
 * Binds a list of admin dashboard summaries into grid cards, each showing a title, a total count,
 * a background colour and an icon, plus a row of label and value detail cells. Colour and icon
 * come from the summary's own hex colour and icon URL when both are present, and otherwise from a
 * fixed table keyed on the summary description. A click on an enabled card reaches openSummary,
 * which logs an analytics event and opens the summary URL either in the hybrid screen or in a
 * browser tab.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.AdminSummary;
import com.app.nobrokerhood.models.AdminSummaryCount;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are read by position from the list passed to the constructor, which is held by reference
 * and not copied.
 */
public class AdminSummaryAdapter extends RecyclerView.Adapter<AdminSummaryAdapter.AdminSummaryViewHolder> {

    private List<AdminSummary> summaries;
    private Context context;
    /**
     * Minimum number of detail cells per card; a summary with fewer counts is padded with blank
     * cells up to this number.
     */
    private int gridColumns;

    /**
     * The context serves inflation, Glide, resources and navigation, and openSummary casts it to
     * ScreenshotFeedbackActivity on the browser-tab path, so that path needs the adapter built
     * with that activity.
     */
    public AdminSummaryAdapter(Context context, List<AdminSummary> approvals, int gridColumns) {
        this.context = context;
        this.summaries = approvals;
        this.gridColumns = gridColumns;
    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    @Override
    public void onBindViewHolder(AdminSummaryViewHolder holder, int position) {
        // A null entry is skipped entirely, so its holder keeps whatever it showed before.
        AdminSummary summary = summaries.get(position);

        if (summary != null) {
            try {
                holder.title.setText(summary.getSummaryTypeDesc());
                holder.count.setText(String.valueOf(summary.getTotalCount()));
                // Server styling is used only when both the icon URL and the hex colour are
                // non-empty. Color.parseColor throws on a malformed hex value, and the catch below
                // then skips the rest of this binding.
                if (!TextUtils.isEmpty(summary.getIconUrl()) && !TextUtils.isEmpty(summary.getColorHex()) ) {
                    holder.background.setBackgroundColor(Color.parseColor(summary.getColorHex()));
                    // The icon URL is loaded as given by the server.
                    Glide.with(context).setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions()).load(summary.getIconUrl()).into(holder.icon);
                } else {
                    // Matching is exact and case-sensitive, since a switch on a String compares
                    // with equals.
                    switch (summary.getSummaryTypeDesc()) {
                        case "Pending Approvals":
                            holder.background.setBackgroundColor(context.getResources().getColor(R.color.color_pending_apporval_bg));
                            holder.icon.setImageResource(R.drawable.ic_pending_approval);
                            break;

                        case "All Complaints":
                            holder.background.setBackgroundColor(context.getResources().getColor(R.color.color_all_complaints_bg));
                            holder.icon.setImageResource(R.drawable.ic_all_complaints);
                            break;

                        case "Currently In":
                            holder.background.setBackgroundColor(context.getResources().getColor(R.color.color_currently_in_bg));
                            holder.icon.setImageResource(R.drawable.ic_currently_in);
                            break;

                        case "Staff on Duty":
                            holder.background.setBackgroundColor(context.getResources().getColor(R.color.color_staff_on_duty_bg));
                            holder.icon.setImageResource(R.drawable.ic_staff_on_duty);
                            break;

                        case "Total Flats":
                            holder.background.setBackgroundColor(context.getResources().getColor(R.color.color_total_flat_bg));
                            holder.icon.setImageResource(R.drawable.ic_total_flats);
                            break;
                    }
                }
                // Earlier cells are removed from detailsGrid before new ones are added, so a
                // rebound holder shows only this summary's cells. A null counts map throws here
                // and is caught.
                holder.detailsGrid.removeAllViews();
                // Counts the real detail cells so the padding step knows how many blanks to add.
                int cardSize = 0;
                for (Map.Entry<String, AdminSummaryCount> entry : summary.getCounts().entrySet()) {

                    // Each cell is inflated with the grid as parent so it gets the grid's layout
                    // params, but attachToRoot is false and it is added explicitly below.
                    ConstraintLayout gridCardView = (ConstraintLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_admin_grid_details, holder.detailsGrid, false);

                    TextView textViewTitle = gridCardView.findViewById(R.id.text_detail_label);
                    TextView textViewData = gridCardView.findViewById(R.id.text_detail_value);

                    textViewTitle.setText(entry.getKey());
                    // The map key becomes the label and the count object's getValue supplies the
                    // text; cells appear in the map's iteration order.
                    textViewData.setText(entry.getValue().getValue());

                    (holder.detailsGrid).addView(gridCardView);
                    ++cardSize;
                }

                // Pad the row with empty cells up to the column count
                if (gridColumns > cardSize) {
                    // Adds gridColumns minus cardSize blanks. With 3 columns and 1 count, 2 empty
                    // cells make 3 in all; with 4 counts and 3 columns nothing is added, so the
                    // row holds 4 cells.
                    for (int i = 0; i < gridColumns - cardSize; i++) {

                        ConstraintLayout gridCardView = (ConstraintLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_admin_grid_details, holder.detailsGrid, false);

                        TextView textViewTitle = gridCardView.findViewById(R.id.text_detail_label);
                        TextView textViewData = gridCardView.findViewById(R.id.text_detail_value);

                        // Blank label and value give the placeholder cells the same layout as real
                        // ones while showing nothing.
                        textViewTitle.setText("");
                        textViewData.setText("");

                        (holder.detailsGrid).addView(gridCardView);
                    }

                }
                // The listener is set on every bind and captures this summary, so a recycled
                // holder opens the item it now shows. A disabled summary ignores the click.
                holder.itemView.setOnClickListener(v -> {
                    if (summary.getEnable()) {
                        openSummary(summary);
                    }
                });

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    @Override
    public AdminSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cards are inflated from the adapter's context; their detail cells are added later, in
        // onBindViewHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_admin_dashboard_grid, parent, false);
        return new AdminSummaryViewHolder(view);
    }

    /**
     * Looks up the card's views once per inflated card so each bind avoids repeated findViewById
     * calls.
     */
    public class AdminSummaryViewHolder extends RecyclerView.ViewHolder {

        private View background;
        private ImageView icon;
        private TextView count, title;
        private LinearLayout detailsGrid;

        public AdminSummaryViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.view_bg);
            icon = itemView.findViewById(R.id.image_approval_icon);
            count = itemView.findViewById(R.id.text_approval_count);
            title = itemView.findViewById(R.id.text_approval_title);
            detailsGrid = itemView.findViewById(R.id.ll_details_grid);
        }
    }

    /**
     * Routes by URL text. A null URL, or one with neither hybrid flag, goes to the browser-tab
     * branch with request code 1436.
     */
    public void openSummary(AdminSummary summary) {
        AppUtils.getInstance().logAnalyticsEvent("PageOpen", summary.getSummaryTypeDesc(), new HashMap<>());
        // Either flag string anywhere in the URL selects the hybrid screen, for example a URL
        // ending in ?isHybrid=true.
        if (summary.getUrl() != null && (summary.getUrl().contains("openInHybrid=true") || summary.getUrl().contains("isHybrid=true"))) {
            // Stores the launch time in a shared static before the hybrid screen opens.
            DoorAppController.lastTimestamp = System.currentTimeMillis();
            HybridGenericActivity.openFromContext(context, summary.getUrl());
        } else
            AppUtils.getInstance().openInChromeTab(((ScreenshotFeedbackActivity) context), 1436, summary.getUrl());
    }
}
