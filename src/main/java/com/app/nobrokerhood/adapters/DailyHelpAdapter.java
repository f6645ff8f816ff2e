/*
 * Binds a list of DailyHelps into rows for AddDailyHelpActivity and sends row actions back to that
 * activity. Tapping the header opens ProfileActivity for a result under profileRequestCode. The
 * gate-pass button asks for confirmation in a dialog before calling activity.sendAddDailyHelp, and
 * the call button hands the phone number to activity.dialNumber. Only helps whose getViewType() is
 * 0 are filled in; for any other value onBindViewHolder leaves the holder untouched. The help's
 * first apartment list is compared with AppUtils' selected apartment to decide whether the row
 * offers "Add to My Flat" or shows "Already Added".
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddDailyHelpActivity;
import com.app.nobrokerhood.activities.ProfileActivity;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.HelpApartmentModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DropDownView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyHelpAdapter extends RecyclerView.Adapter<DailyHelpAdapter.DailyHelpViewHolder> {
    /**
     * Request code passed with startActivityForResult when opening ProfileActivity, so the
     * activity's result callback can recognise the returning profile screen by this value.
     */
    public static int profileRequestCode = 100;
    /**
     * Held by reference, not copied. Changes the caller makes to this list show up on the next
     * bind or count.
     */
    private List<DailyHelps> helps;
    private AddDailyHelpActivity activity;

    /**
     * The activity is typed as AddDailyHelpActivity rather than Context because rows call its
     * sendAddDailyHelp and dialNumber directly.
     */
    public DailyHelpAdapter(List<DailyHelps> helpList, AddDailyHelpActivity activity) {
        helps = helpList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public DailyHelpViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; attaching here
        // as well would throw.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_daily_help_item, viewGroup, false);
        return new DailyHelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DailyHelpViewHolder daily, int position) {
        // Final because the click listeners created below capture it and use it when they fire
        // later.
        final DailyHelps help = helps.get(position);


        if (help.getViewType() == 0) {
            daily.clockIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_home_black_24dp));
            daily.nameText.setText((help.getPerson() != null ? help.getPerson().getName() : ""));
            // Null help, attributes or type all fall back to an empty string. The type is
            // upper-cased before resolveDisplayName, and the returned label is upper-cased again.
            daily.typeText.setText(AppUtils.getInstance().resolveDisplayName(help != null && help.getAttributes() != null && help.getAttributes().getType() != null
                    ? help.getAttributes().getType().toUpperCase() : "").toUpperCase());
            // The cast requires type_text's background to be a GradientDrawable shape; any other
            // drawable throws ClassCastException during bind.
            GradientDrawable gradientDrawable = (GradientDrawable) daily.typeText.getBackground();
            // A help with null attributes passes a null type here, as a null type above already
            // does.
            gradientDrawable.setColor(AppUtils.getRoleColor(help.getAttributes() != null ? help.getAttributes().getType() : null, activity));
            daily.overflowImage.setVisibility(View.GONE);
            // The help itself travels as the "bundleListModel" extra, together with two boolean
            // flags, to ProfileActivity.
            daily.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(), ProfileActivity.class);
                    intent.putExtra("bundleListModel", help);
                    intent.putExtra("bundleItem", true);
                    intent.putExtra("bundleInviteHelp", true);
                    activity.startActivityForResult(intent, profileRequestCode);
                }
            });

            // The label and listener are reset on every bind before the apartment check below may
            // change them to "Already Added" and a null listener. Without the reset, a recycled
            // holder would carry that state over to a help not yet added.
            daily.gatePassText.setText("Add to My Flat");
            daily.gatePassLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs "initiate" when the dialog opens. The positive button later logs
                    // "success", and the negative button logs "cancel".
                    AppUtils.getInstance().logAnalyticsEvent("DomesticStaff","AddHelpToFlat-initiate", new HashMap<>());
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setMessage("Please make sure to contact " + help.getPerson().getName() + " before adding to your flat.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Add to Flat",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.getInstance().logAnalyticsEvent("DomesticStaff","AddHelpToFlat-success", new HashMap<>());

                                    dialog.dismiss();

                                    // The dialog is dismissed first, then the help is passed to
                                    // the activity to perform the add.
                                    activity.sendAddDailyHelp(help);
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    AppUtils.getInstance().logAnalyticsEvent("DomesticStaff","AddHelpToFlat-cancel", new HashMap<>());

                                }
                            });
                    // Button colours are set in onShow because AlertDialog creates its buttons
                    // only when it is shown; getButton returns null before that.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.gradient_start_color));
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.grey));
                        }
                    });
                    alertDialog.show();
                }
            });


            daily.callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.getInstance().logAnalyticsEvent("DomesticStaff","CallNewHelp", new HashMap<>());

                    // Dials only when both the person and the phone are present; otherwise a toast
                    // is shown and nothing is dialled.
                    if (help.getPerson() != null && help.getPerson().getPhone() != null)
                        activity.dialNumber(help.getPerson().getPhone());
                    else
                        AppUtils.getInstance().showToast("Number is not assigned", activity);

                }
            });

            // show the apartments of the help
            List<HelpApartmentModel> apartments = help.getApartments();

            List<String> apartmentNames = new ArrayList<>();
            // Only the first HelpApartmentModel's apartment list is used. A null list, an empty
            // list, or an empty inner list all take the "No Apartment" branch.
            if (apartments != null && apartments.size() > 0 && apartments.get(0).getApartments() != null && apartments.get(0).getApartments().size() > 0) {
                daily.startTimeText.setText("");
                apartmentNames = AppUtils.getInstance().getApartmentNames(apartments.get(0).getApartments());
                String apartmentIds = AppUtils.getInstance().joinApartmentIds(apartments.get(0).getApartments());
                // Case-insensitive substring test of the selected apartment's id against the ids
                // joined from the help's apartments. A match means the help already serves this
                // flat, so the add action is removed.
                if (apartmentIds.toLowerCase().contains(AppUtils.getInstance().getSelectedApartment().getId().toLowerCase())) {
                    daily.gatePassText.setText("Already Added");
                    daily.gatePassLayout.setOnClickListener(null);
                }
            } else {
                daily.startTimeText.setText("No Apartment");
            }
            // When no apartments were found, apartmentNames is still the empty list created above,
            // passed together with the "No Apartment" text.
            daily.apartmentDropDown.bindApartments(apartmentNames, "flat", "No Apartment");
            daily.endTimeText.setText("");

            // The ratingText null check covers a layout without textViewAvgRating, since
            // findViewById then returns null.
            if (daily.ratingText != null && help.getRating() != null)
                daily.ratingText.setText("" + help.getRating().getAvg());
            // With a photo, Glide loads the URL circle-cropped and a tap opens the zoomed image.
            // Without one, the placeholder drawable is loaded and an empty listener replaces any
            // zoom listener left from an earlier bind of this holder.
            if (help != null && (help.getPerson() != null) && (help.getPerson().getPhoto() != null)) {
                Glide.with(activity)
                        .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                        .load(help.getPerson().getPhoto())
                        .apply(RequestOptions.circleCropTransform())
                        .into(daily.profileImage);
                daily.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.getInstance().showZoomImage(activity, help.getPerson().getPhoto());
                    }
                });
            } else {
                Glide.with(activity)
                        .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                        .load(R.drawable.ic_services_profile_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .into(daily.profileImage);
                daily.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            // The average is cast to float for the RatingBar, and the total is shown in brackets,
            // e.g. tot 12 gives "(12)". A missing rating shows zero stars and "(0)".
            if (help.getRating() != null) {
                daily.ratingBar.setRating((float) help.getRating().getAvg());
                daily.totalRatingText.setText("(" + help.getRating().getTot() + ")");
            } else {
                daily.ratingBar.setRating(0);
                daily.totalRatingText.setText("(" + 0 + ")");
            }
            // Views this row type does not use are cleared or hidden on each bind, so nothing from
            // a recycled holder stays visible.
            daily.flatCountText.setText("");
            daily.muteIcon.setVisibility(View.GONE);
            daily.unmuteIcon.setVisibility(View.GONE);

            // The availability strip is visible only while isCurrentlyInSociety() is true.
            daily.availabilityLayout.setVisibility(help.isCurrentlyInSociety() ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default 0 for every position, so all rows share one holder type; per-row
        // branching uses help.getViewType() in onBindViewHolder instead.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return helps.size();
    }

    /**
     * Swaps the list reference without notifying; the caller must call a notify method for the
     * RecyclerView to redraw.
     */
    public void setHelps(List<DailyHelps> helpList) {
        helps = helpList;
    }

    /**
     * Looks up every child view once, so onBindViewHolder can reuse the references on each
     * recycle.
     */
    public class DailyHelpViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public RelativeLayout headLayout;
        public TextView gatePassText;
        public ImageView profileImage;
        public TextView typeText;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView ratingText;
        public ImageView muteIcon;
        public ImageView unmuteIcon;
        public ImageView clockIcon;
        public RatingBar ratingBar;
        public TextView totalRatingText;
        public TextView flatCountText;
        public ImageView overflowImage;
        public LinearLayout callLayout;
        public LinearLayout gatePassLayout;
        public LinearLayout availabilityLayout;
        public DropDownView apartmentDropDown;

        public DailyHelpViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.name_text);
            ImageView overModel = view.findViewById(R.id.overflow_image_button);
            this.headLayout = view.findViewById(R.id.relativeLayoutHead);
            this.gatePassText = view.findViewById(R.id.textViewGatePass);
            this.profileImage = view.findViewById(R.id.profile_image);
            this.typeText = view.findViewById(R.id.type_text);
            LinearLayout profile = view.findViewById(R.id.inviteImageView);
            TextView declineTextView = view.findViewById(R.id.textViewCall);
            this.startTimeText = view.findViewById(R.id.textViewStartTime);
            this.endTimeText = view.findViewById(R.id.textViewEndTime);
            this.ratingText = view.findViewById(R.id.textViewAvgRating);
            this.muteIcon = view.findViewById(R.id.muteImageView);
            this.unmuteIcon = view.findViewById(R.id.unmuteImageView);
            this.clockIcon = view.findViewById(R.id.imageViewClock);
            this.ratingBar = view.findViewById(R.id.rating_bar);
            this.totalRatingText = view.findViewById(R.id.textViewTotalRating);
            this.flatCountText = view.findViewById(R.id.flatCountTextView);
            this.overflowImage = view.findViewById(R.id.overflowImageView);
            this.callLayout = view.findViewById(R.id.llCall);
            this.gatePassLayout = view.findViewById(R.id.llGatePass);
            this.availabilityLayout = view.findViewById(R.id.linearLayoutAvailability);
            this.apartmentDropDown = view.findViewById(R.id.dropDownView);
        }
    }
}
