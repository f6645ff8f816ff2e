/*
 * Shows a dialog where a resident rates and reviews a service visit, then posts the rating to the
 * admin rating endpoint. onCreateView reads the visit and any earlier review from arguments, fills
 * in the name line, type badge and picture, and attaches the listeners. The rating bar writes into
 * the shared `rating` field, which submitRating later reads together with the review text. On a
 * successful reply the new rating is cached in the app-wide visitor rating map. Any reply or
 * network error closes the dialog, while a zero rating keeps it open behind a prompt toast.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.models.RatingModelWrapper;
import com.app.nobrokerhood.models.ReviewList;
import com.app.nobrokerhood.models.Visitor;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceFeedbackDialog extends DialogFragment implements View.OnClickListener {
    private EditText reviewEditText;
    private TextView nameTextView, helpTypeTextView, submitTextView;
    private ImageView closeButton, userImageView;
    private Visitor visitor;
    private RelativeLayout giveFeedbackLayout;
    /**
     * Whole stars only: the rating bar's float value is truncated into this field, and 0 means
     * nothing is selected yet.
     */
    private int rating;
    private RatingBar ratingBar;
    private ReviewList reviewList;

    /**
     * Maps a vendor key to its company list: "CAB" and "DELIVERY" each have one; any other key
     * gets an empty list, so no logo can match. The key is compared case-sensitively, so the
     * caller passes an upper-cased value.
     */
    private List<NotifyGateRemoteConfig> getGateConfigs(String vendor) {
        List<NotifyGateRemoteConfig> notifyGateRemoteConfigList = new ArrayList<>();
        if (vendor.equals("CAB")) {
            notifyGateRemoteConfigList = AppUtils.getInstance().getCabCompanies();
        } else if (vendor.equals("DELIVERY")) {
            notifyGateRemoteConfigList = AppUtils.getInstance().getDeliveryCompanies();
        }
        return notifyGateRemoteConfigList;
    }

    public ServiceFeedbackDialog() {
    }

    private void setupRatingListener() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Truncation means a half-star value such as 0.5 becomes 0, which submitRating
                // then treats as no rating.
                rating = (int) v;
                Logger.error("Jordan", "onRatingChanged: " + rating);
            }
        });
    }


    /**
     * Picks the picture in priority order: the profile picture, then the visitor record's photo,
     * then a company logo from the gate config list for this vendor, and finally the placeholder.
     * The two photo branches also bind a default click action, which requires the host activity to
     * be a ScreenshotFeedbackActivity, because the cast there would otherwise throw.
     */
    private void loadVisitorImage(String company, String vendor) {
        Integer placeHolder = R.drawable.ic_services_profile_placeholder;

        if (visitor.getVisitorProfile() != null && !TextUtils.isEmpty(visitor.getVisitorProfile().getProfilePic())) {
            RequestOptions placeholderOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_services_profile_placeholder)
                    .error(R.drawable.ic_services_profile_placeholder);
            Glide.with(this)
                    .setDefaultRequestOptions(placeholderOptions)
                    .load(visitor.getVisitorProfile().getProfilePic())
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);

            AppUtils.getInstance().bindDefaultClickAction(visitor.getVisitorProfile().getProfilePic(),
                    (ScreenshotFeedbackActivity) getActivity(), userImageView, true);
        } else if (visitor.getVisitor() != null && visitor.getVisitor().getPhoto() != null
                && visitor.getVisitor().getPhoto().length() > 0) {
            RequestOptions errorRequestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_services_profile_placeholder)
                    .error(R.drawable.ic_services_profile_placeholder);
            Glide.with(this)
                    .setDefaultRequestOptions(errorRequestOptions)
                    .load(visitor.getVisitor().getPhoto())
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);

            AppUtils.getInstance().bindDefaultClickAction(visitor.getVisitor().getPhoto(),
                    (ScreenshotFeedbackActivity) getActivity(), userImageView, true);
        } else if (company != null && !TextUtils.isEmpty(company)
                && vendor != null && !TextUtils.isEmpty(vendor)) {

            // Company logo from the remote gate config, placeholder when no company matches
            List<NotifyGateRemoteConfig> notifyGateRemoteConfigList = getGateConfigs(vendor);

            boolean logoAdded = false;
            // Display names are compared ignoring case; if no entry matches, `logoAdded` stays
            // false and the placeholder is loaded below.
            for (NotifyGateRemoteConfig notifyGateRemoteConfig : notifyGateRemoteConfigList) {
                if (notifyGateRemoteConfig.getDisplayName().equalsIgnoreCase(company)) {
                    Glide.with(this)
                            .load(AppUtils.getInstance().getLogoBaseUrl() + notifyGateRemoteConfig.getIconName())
                            .apply(RequestOptions.circleCropTransform())
                            .into(userImageView);
                    logoAdded = true;
                }
            }
            if (!logoAdded) {
                RequestOptions errorRequestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_services_profile_placeholder)
                        .error(R.drawable.ic_services_profile_placeholder);
                Glide.with(this)
                        .setDefaultRequestOptions(errorRequestOptions)
                        .load(placeHolder)
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImageView);
            }
        } else {
            RequestOptions errorRequestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_services_profile_placeholder)
                    .error(R.drawable.ic_services_profile_placeholder);
            Glide.with(this)
                    .setDefaultRequestOptions(errorRequestOptions)
                    .load(placeHolder)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);
        }

    }


    /**
     * Applies the role colour with SRC_IN, so the colour replaces the background's own pixels
     * while keeping its shape. The sub-type is used when present and the main type otherwise.
     */
    private void applyTypeColor(TextView textView) {
        if (textView.getBackground() != null) {
            textView.getBackground().setColorFilter(new PorterDuffColorFilter(AppUtils
                    .getRoleColor((!TextUtils.isEmpty(visitor.getVisitorSubType()) ? visitor.getVisitorSubType()
                            : visitor.getVisitorType()).toUpperCase(), getContext()), PorterDuff.Mode.SRC_IN));
        }
    }


    /**
     * Builds the POST parameters from the current `rating` field and the trimmed review text. The
     * request is only sent when the rating is non-zero.
     */
    public void submitRating(final Visitor visitor) {
        ResponseCallback<RatingModelWrapper> responseCallback = new ResponseCallback<RatingModelWrapper>() {
            @Override
            public void onSuccess(RatingModelWrapper response) {
                // A status of 1 stores the returned rating under the visit id so other screens can
                // read it. A status of 0 shows the server's message instead. Every reply,
                // including a null one, then closes the dialog.
                if (response != null && response.getSts() == 1) {
                    Logger.error("Jordan", "onSuccess: " + response.toString());
                    DoorAppController.getInstance().getVisitorRatingMap().put(visitor.getId(), response.getData().getVisitorRating());
                    AppUtils.getInstance().showGreenToast(getString(R.string.thank_you_for_sharing_your_feedback), DoorAppController.getInstance());
                } else if (response != null && response.getSts() == 0) {
                    AppUtils.getInstance().showToast(response.getMsg(), DoorAppController.getInstance());
                }
                dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                dismiss();
            }
        };

        HashMap<String, String> rateAndView = new HashMap<>();
        rateAndView.put("relationshipSubType", visitor.getVisitorType());
        rateAndView.put("rating", rating + "");
        rateAndView.put("review", reviewEditText.getText().toString().trim());
        // A visit listed without its visitor record is rated without the visitor's id and phone.
        if (visitor.getVisitor() != null) {
            rateAndView.put("providedToId", visitor.getVisitor().getId());
            rateAndView.put("providedToPhone", visitor.getVisitor().getPhone());
        }
        rateAndView.put("apartmentId", DoorAppController.getInstance().getCurrentApartment().getId());
        rateAndView.put("visitId", visitor.getId());

        // `rating` is an int converted to a string, so this matches exactly when no star was
        // chosen. The toast names the visitor, or uses "NA", and the dialog stays open for another
        // attempt.
        if (!TextUtils.isEmpty(rateAndView.get("rating")) && rateAndView.get("rating").equalsIgnoreCase("0")) {
            AppUtils.getInstance().showToast(String.format("%s %s", getString(R.string.please_provide_rating_for),
                    visitor.getVisitorName() != null ? visitor.getVisitorName() : "NA"), DoorAppController.getInstance());
        } else {
            String URL1 = ApiUrls.BASE_ADMIN_URL + "api/v1/rating/secured/resident/visitor/add";
            ApiRequest<RatingModelWrapper> request = new ApiRequest<>(URL1, rateAndView, Request.Method.POST,
                    responseCallback, RatingModelWrapper.class);
            // Needs an attached activity, since its fragment manager hosts the progress indicator
            // shown while the request runs.
            request.executeWithProgress("Please wait...", getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the back icon or the outer layout closes the dialog. Submitting does nothing
        // when no visit was passed in.
        switch (view.getId()) {
            case R.id.imageViewBack:
            case R.id.giveFeedbackRelativeLayout:
                dismiss();
                break;
            case R.id.submitFeedbackTextView:
                if (visitor != null) {
                    submitRating(visitor);
                }
                break;
        }
    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_service_feedback_dialog, container, false);

        // The "bundleTitleKey" argument is effectively required: `visitor` is dereferenced below
        // without a null check. "bundle_key" is optional and carries an earlier review to
        // pre-fill.
        Bundle bundle = getArguments();
        if (bundle != null) {
            visitor = bundle.getParcelable("bundleTitleKey");
            reviewList = bundle.getParcelable("bundle_key");
        }

        giveFeedbackLayout = view.findViewById(R.id.giveFeedbackRelativeLayout);

        nameTextView = view.findViewById(R.id.feedbackNameTextView);
        helpTypeTextView = view.findViewById(R.id.feedbackHelpTypeTextView);
        reviewEditText = view.findViewById(R.id.feedbackEditText);
        submitTextView = view.findViewById(R.id.submitFeedbackTextView);
        ratingBar = view.findViewById(R.id.dialogRatingBar);
        closeButton = view.findViewById(R.id.imageViewBack);
        userImageView = view.findViewById(R.id.feedbackImageViewUser);

        // The badge shows the resolved display name of the sub-type in upper case when one exists,
        // or the raw visitor type otherwise. The background must be a GradientDrawable for this
        // cast to succeed.
        helpTypeTextView.setText(!TextUtils.isEmpty(visitor.getVisitorSubType()) ?
                AppUtils.getInstance().resolveDisplayName(visitor.getVisitorSubType()).toUpperCase() : visitor.getVisitorType());
        ((GradientDrawable) helpTypeTextView.getBackground()).setColor(AppUtils.getRoleColor((!TextUtils.isEmpty(visitor.getVisitorSubType())
                ? visitor.getVisitorSubType() : visitor.getVisitorType()).toUpperCase(), getContext()));
        applyTypeColor(helpTypeTextView);

        // The name comes from the visit itself, falling back to the nested visitor record. A
        // company is then prefixed: company "A" with name "B" gives "A, B", and company alone
        // gives "A".
        String gateVisitorName = "";
        if (!TextUtils.isEmpty(visitor.getVisitorName())) {
            gateVisitorName = visitor.getVisitorName();
        } else if (visitor.getVisitor() != null && !TextUtils.isEmpty(visitor.getVisitor().getName())) {
            gateVisitorName = visitor.getVisitor().getName();
        }
        if (visitor.getCompany() != null && visitor.getCompany().length() > 0 && !TextUtils.isEmpty(gateVisitorName)) {
            gateVisitorName = visitor.getCompany() + ", " + gateVisitorName;
        } else if (!TextUtils.isEmpty(visitor.getCompany())) {
            gateVisitorName = visitor.getCompany();
        }

        nameTextView.setText(gateVisitorName);

        // The vendor key is the upper-cased display name of the visitor type, which getGateConfigs
        // compares against its fixed keys.
        loadVisitorImage(visitor.getCompany(), !TextUtils.isEmpty(visitor.getVisitorType()) ?
                AppUtils.getInstance().resolveDisplayName(visitor.getVisitorType()).toUpperCase() : visitor.getVisitorType());


        giveFeedbackLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        submitTextView.setOnClickListener(this);

        // The listener is attached before the saved rating is applied, so restoring an earlier
        // review also sets `rating` through the callback.
        setupRatingListener();

        if (reviewList != null) {
            ratingBar.setRating((float) reviewList.getRating());
            reviewEditText.setText(reviewList.getReview());
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        super.onStart();
        // Widens the window to full width with content height, and makes its background
        // transparent so the layout's own shape shows.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
