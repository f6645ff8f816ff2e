/*
 * Binds committee members (ResidentModel items in a raw list) into rows with a capitalized name, a
 * title badge, a circular photo or an initial, and a phone number with a call action. Missing
 * values fall back to "--", an empty initial or a gray circle. A row with no phone hides its phone
 * header and call area. Photos load through Glide with the activity, and photo and call taps go
 * through AppUtils, with the call also logging an analytics event. An exception during binding is
 * printed and stops binding of that row at that point.
 */
package com.app.nobrokerhood.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.SocietyCommiteeActivity;
import com.app.nobrokerhood.models.ResidentModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class SocietyCommitteeAdapter2 extends RecyclerView.Adapter<SocietyCommitteeAdapter2.CommitteeViewHolder> {

    /**
     * Expected to hold ResidentModel items. Any other item makes the cast in onBindViewHolder
     * throw, and the catch prints the error.
     */
    private List residents;
    public SocietyCommiteeActivity activity;

    public SocietyCommitteeAdapter2(List residents, SocietyCommiteeActivity societyCommiteeActivity) {
        this.residents = residents;
        this.activity = societyCommiteeActivity;
    }

    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        // addResidents calls addAll on the list without this check.
        if (this.residents != null) {
            return this.residents.size();
        }
        return 0;
    }

    /**
     * Appends to the held list, which is the caller's own list object. No notify method is called
     * here, so rows appear only after the caller notifies the adapter.
     */
    public void addResidents(List residents) {
        this.residents.addAll(residents);
    }

    public void onBindViewHolder(final CommitteeViewHolder committeeViewHolder, int position) {
        try {
            final ResidentModel residentModel = (ResidentModel) this.residents.get(position);
            if (residentModel != null) {
                if (residentModel.getPerson() == null || residentModel.getPerson().getName() == null) {
                    committeeViewHolder.nameText.setText("--");
                } else {
                    // Upper-cases the first character only, so "abc" becomes "Abc". An empty name
                    // makes substring(0, 1) throw, and the catch leaves the rest of the row
                    // unbound.
                    committeeViewHolder.nameText.setText(residentModel.getPerson().getName().substring(0, 1).toUpperCase() + residentModel.getPerson().getName().substring(1));
                }
                if (committeeViewHolder.titleText != null) {
                    // The cast requires the title background to be a GradientDrawable. Its colour
                    // is changed in place on each bind.
                    GradientDrawable gradientDrawable = (GradientDrawable) committeeViewHolder.titleText.getBackground();
                    if (residentModel.getTitle() != null) {
                        committeeViewHolder.titleText.setText(residentModel.getTitle());
                        // Any non-null title, even an empty one, gets the same fixed colour. Only
                        // a null title uses the role colour for "NA".
                        gradientDrawable.setColor(this.activity.getResources().getColor(R.color.cook));
                    } else {
                        committeeViewHolder.titleText.setText("--");
                        gradientDrawable.setColor(AppUtils.getRoleColor("NA", this.activity));
                    }
                }
                // A null person is treated like a person without a photo.
                if (residentModel.getPerson() != null && residentModel.getPerson().getPhoto() != null) {
                    Glide.with(this.activity).setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions()).load(residentModel.getPerson().getPhoto()).apply(RequestOptions.circleCropTransform()).into(committeeViewHolder.photoView);
                    AppUtils.getInstance().bindDefaultClickAction(residentModel.getPerson().getPhoto(), this.activity, committeeViewHolder.photoView, true);
                    committeeViewHolder.nameIconText.setVisibility(View.GONE);
                } else {
                    // With no photo, a gray circle is shown with the name's initial on top, and
                    // the photo click is bound with null and false.
                    Glide.with(this.activity).setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions()).load(R.drawable.gray_circle_with_stroke).apply(RequestOptions.circleCropTransform()).into(committeeViewHolder.photoView);
                    AppUtils.getInstance().bindDefaultClickAction(null, this.activity, committeeViewHolder.photoView, false);
                    // Applies the same first-character rule as the name, so an empty name throws
                    // here too.
                    committeeViewHolder.nameIconText.setText(residentModel.getPerson() == null || residentModel.getPerson().getName() == null ? "" : residentModel.getPerson().getName().substring(0, 1).toUpperCase());
                    committeeViewHolder.nameIconText.setVisibility(View.VISIBLE);
                }
                // With no person, no phone or an empty phone, the phone parts are hidden and the
                // call listener is cleared. A recycled holder therefore keeps no call action from
                // an earlier row, and the return skips the call setup.
                if (residentModel.getPerson() == null || residentModel.getPerson().getPhone() == null || residentModel.getPerson().getPhone().length() <= 0) {
                    committeeViewHolder.callLayout.setVisibility(View.GONE);
                    committeeViewHolder.phoneHeaderText.setVisibility(View.GONE);
                    committeeViewHolder.phoneText.setText("");
                    committeeViewHolder.callLayout.setOnClickListener(null);
                    return;
                }
                committeeViewHolder.phoneHeaderText.setVisibility(View.VISIBLE);
                committeeViewHolder.phoneText.setText(AppUtils.getInstance().formatPhoneForDisplay(residentModel.getPerson().getPhone()));
                committeeViewHolder.callLayout.setVisibility(View.VISIBLE);
                // The handler reads the phone from the captured model when tapped.
                committeeViewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        AppUtils.getInstance().logAnalyticsEvent("SocietyCommiteeDirectory", "CallSocietyCommitee", new HashMap());
                        AppUtils.getInstance();
                        AppUtils.dialPhone(residentModel.getPerson().getPhone(), SocietyCommitteeAdapter2.this.activity);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CommitteeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CommitteeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.society_commitee_item, viewGroup, false));
    }

    /**
     * Replaces the list reference without notifying the adapter.
     */
    public void setResidents(List residents) {
        this.residents = residents;
    }

    public class CommitteeViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout callLayout;
        public TextView nameIconText;
        public TextView nameText;
        public TextView phoneHeaderText;
        public TextView phoneText;
        public ImageView photoView;
        public TextView titleText;

        public CommitteeViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.nameTextView);
            // The apartment name view is looked up but not kept, so binding never fills it.
            TextView unused = ((TextView) view.findViewById(R.id.apartmentNameTextView));
            this.titleText = (TextView) view.findViewById(R.id.titleTextView);
            this.phoneText = (TextView) view.findViewById(R.id.phoneNumberTextView);
            this.photoView = (ImageView) view.findViewById(R.id.photoImageView);
            this.callLayout = (LinearLayout) view.findViewById(R.id.callLinearLayout);
            this.nameIconText = (TextView) view.findViewById(R.id.textViewNameIcon);
            this.phoneHeaderText = (TextView) view.findViewById(R.id.phoneNumberHeaderTextView);
        }
    }
}
