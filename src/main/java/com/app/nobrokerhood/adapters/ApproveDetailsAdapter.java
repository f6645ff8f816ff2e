/*
 * Shows approval details as rows, one per StaffAdpapterDetailsModel, and hides any row whose value
 * is null or empty. A row whose key is "Phone" (any case) shows a call control and stores its
 * value in the adapter-wide phoneNumber field. Tapping a row's call view starts a call through
 * AppUtils with that stored number and logs an analytics event named by requestType. The context
 * must be a ScreenshotFeedbackActivity, because the click handler casts it to one.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.StaffAdpapterDetailsModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.HashMap;
import java.util.List;

public class ApproveDetailsAdapter extends RecyclerView.Adapter<ApproveDetailsAdapter.DetailsViewHolder> {
    private Context context;
    private List<StaffAdpapterDetailsModel> details;
    /**
     * Shared by all rows and set while a Phone row is bound, so a tap on any call view dials the
     * value of the Phone row bound most recently.
     */
    private String phoneNumber = "";
    /**
     * Used only as the analytics event name when a call view is tapped.
     */
    private String requestType;

    public ApproveDetailsAdapter(Context context, List<StaffAdpapterDetailsModel> details, String requestType) {
        this.context = context;
        this.details = details;
        this.requestType = requestType;
    }

    public int getItemCount() {
        return this.details.size();
    }

    public void onBindViewHolder(DetailsViewHolder detailsViewHolder, int position) {
        StaffAdpapterDetailsModel staffAdpapterDetailsModel = this.details.get(position);
        if (staffAdpapterDetailsModel != null) {
            try {
                // An empty value collapses the row with GONE, so it takes no space in the list.
                if (staffAdpapterDetailsModel.getValue() == null || TextUtils.isEmpty(staffAdpapterDetailsModel.getValue())) {
                    detailsViewHolder.parentLayout.setVisibility(View.GONE);
                } else {
                    detailsViewHolder.parentLayout.setVisibility(View.VISIBLE);
                    // For example, key "Name" and value "X" display as "Name : " beside "X".
                    detailsViewHolder.labelText.setText(staffAdpapterDetailsModel.getKey() + " : ");
                    detailsViewHolder.valueText.setText(staffAdpapterDetailsModel.getValue());
                    // getKey() is not null-checked, so a null key throws here. The catch logs it,
                    // and the label and value already set stay shown.
                    if (staffAdpapterDetailsModel.getKey().equalsIgnoreCase("Phone")) {
                        this.phoneNumber = staffAdpapterDetailsModel.getValue();
                        detailsViewHolder.callIcon.setVisibility(View.VISIBLE);
                        detailsViewHolder.callView.setVisibility(View.VISIBLE);
                    } else {
                        detailsViewHolder.callIcon.setVisibility(View.GONE);
                        detailsViewHolder.callView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            detailsViewHolder.parentLayout.setVisibility(View.GONE);
        }
        // The listener is set on every bind, even for hidden rows. callView is only made visible
        // on Phone rows.
        detailsViewHolder.callView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) ApproveDetailsAdapter.this.context, ApproveDetailsAdapter.this.phoneNumber);
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", ApproveDetailsAdapter.this.requestType, new HashMap());
            }
        });
    }

    public DetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DetailsViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_approve_details, viewGroup, false));
    }

    /**
     * Holds the row views looked up once at creation. parentLayout is the view shown or hidden per
     * row.
     */
    public class DetailsViewHolder extends RecyclerView.ViewHolder {
        ImageView callIcon;
        TextView labelText;
        RelativeLayout parentLayout;
        private View callView;
        TextView valueText;

        public DetailsViewHolder(View view) {
            super(view);
            this.labelText = (TextView) view.findViewById(R.id.textLabel);
            this.valueText = (TextView) view.findViewById(R.id.textvalue);
            this.parentLayout = (RelativeLayout) view.findViewById(R.id.ll_parent_view);
            this.callIcon = (ImageView) view.findViewById(R.id.imageCall);
            this.callView = view.findViewById(R.id.viewCall);
        }
    }
}
