/*
 * Shows the profile of one daily help passed in the launching intent and lets the resident rate
 * and review them, switch their notifications, add them to the flat, remove them, open their
 * transactions or call them. onCreate finds the views, bindDailyHelp reads the intent extras and
 * fills the header, setupViewPager builds the Attendance and Reviews tabs, and fetchRatingReviews
 * loads reviews and refreshes the rating area. The model in dailyHelps and the fields
 * isInviteHelp, currentRating, selectedRating and reviewText are shared by the handlers and decide
 * which bars and icons show. Server calls update the screen from the reply, and onResume
 * re-applies the invite-help layout on each return.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.AttendanceDialog;
import com.app.nobrokerhood.fragments.AttendanceFragment;
import com.app.nobrokerhood.fragments.ReviewsFragment;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.ApartmentNameAddress;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.HelpApartmentModel;
import com.app.nobrokerhood.models.Rating;
import com.app.nobrokerhood.models.RatingReviewResponse;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UpdateRatingResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DropDownView;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the overflow, feedback bar, rating prompt, add, mute,
 * unmute and call views; onClick tells them apart by view id.
 */
public class ProfileActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    /**
     * ratingRelativeLayout is the prompt shown while the user has no rating of their own,
     * feedbackBottomRelativeLayout shows the user's rating once given, and addBottomRelativeLayout
     * is made visible only for invite helps in onResume.
     */
    public RelativeLayout ratingRelativeLayout, feedbackBottomRelativeLayout, addBottomRelativeLayout;
    private EditText feedbackEditText;
    private TextView titleTextView, submitFeedbackTextView, feedbackHelpTypeTextView, ratingCountTextView, helpTypeTextView, apartmentListTextView, feedbackNameTextView, addToMyFlatTextView, callTextView;
    private TextView moreTimeTextView, apartmentTextView;
    private RatingBar averageRatingBar, dialogRatingBar, bottomRatingBar;
    private ImageView overflowImageView, greenImageView;
    /**
     * Star value picked in the feedback form, truncated to an int; 0 means nothing picked and
     * blocks submission.
     */
    private int selectedRating = 0;
    /**
     * Trimmed review text, captured from the edit text just before submitRating runs; it may be
     * empty.
     */
    private String reviewText = "";
    public RelativeLayout giveFeedbackRelativeLayout;
    private ImageView muteImageView, unmuteImageView, profileImageView;
    private TextView nameTextView;
    private ViewPager viewPager;
    private ReviewsFragment reviewsFragment;
    /**
     * Model read from the "bundleListModel" extra; it stays null if that extra is absent, and most
     * handlers dereference it without a check.
     */
    public DailyHelps dailyHelps;
    /**
     * Set from the "bundleItem" extra and passed on to the reviews fragment so it can open with
     * reviews in focus.
     */
    private boolean openReviews = false;
    private LinearLayout linearLayoutAvailability, attendanceLayout;
    private DropDownView dropDownView;
    private ScrollView feedbackScroll;
    private TabLayout tabLayout;
    /**
     * True only when the "bundleInviteHelp" extra is present and true; it hides the overflow menu
     * and mute icons and switches attendance to the single-record form.
     */
    boolean isInviteHelp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the content root before the layout is inflated, into the superView field
        // declared higher up the class chain.
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_profile);
        // All setup runs inside one try, so an exception at any step skips every later step and is
        // only printed, leaving the screen partly wired.
        try {
            moreTimeTextView = findViewById(R.id.moreTimeTextView);
            linearLayoutAvailability = findViewById(R.id.linearLayoutAvailability);
            greenImageView = findViewById(R.id.greenImageView);
            feedbackScroll = findViewById(R.id.feedbackScroll);
            apartmentTextView = findViewById(R.id.apartmentTextView);
            attendanceLayout = findViewById(R.id.attendanceLayout);
            dropDownView = findViewById(R.id.dropDownView);


            // Each layout pass of the feedback scroll view only writes a fixed log marker; nothing
            // on screen is changed.
            feedbackScroll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Logger.error(DoorBaseActivity.TAG, "-============================");
                }
            });


            RelativeLayout parentRelativeLayout = findViewById(R.id.relativeLayoutWrapper);

            feedbackEditText = findViewById(R.id.feedbackEditText);

            // Focus changes on the review field are only logged.
            feedbackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    Logger.error(DoorBaseActivity.TAG, DoorBaseActivity.TAG);
                }
            });


            View toolbarLayout = findViewById(R.id.toolbarLayout);
            titleTextView = toolbarLayout.findViewById(R.id.toolbarTitle);
            titleTextView.setText(getResources().getString(R.string.Profile));
            View imageBack = toolbarLayout.findViewById(R.id.imageBackLayoutCreated);
            // The toolbar back arrow simply finishes the activity with no result set.
            imageBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            View closeFeedbackView = findViewById(R.id.closeFeedback);
            closeFeedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeFeedback();
                }
            });

            overflowImageView = findViewById(R.id.overflowImageView);
            overflowImageView.setOnClickListener(this);

            bottomRatingBar = findViewById(R.id.bottomRatingBar);
            feedbackBottomRelativeLayout = findViewById(R.id.feedbackBottomRelativeLayout);
            feedbackBottomRelativeLayout.setOnClickListener(this);

            dialogRatingBar = findViewById(R.id.dialogRatingBar);
            // The listener must be attached before the user can submit, because selectedRating
            // changes only through it.
            setupRatingListener();

            addToMyFlatTextView = findViewById(R.id.addToMyFlatTextView);
            addToMyFlatTextView.setOnClickListener(this);

            callTextView = findViewById(R.id.callTextView);
            callTextView.setOnClickListener(this);
            ratingRelativeLayout = findViewById(R.id.ratingRelativeLayout);
            ratingRelativeLayout.setOnClickListener(this);

            addBottomRelativeLayout = findViewById(R.id.addBottomRelativeLayout);
            averageRatingBar = findViewById(R.id.averageRatingBar);
            ratingCountTextView = findViewById(R.id.ratingCountTextView);
            helpTypeTextView = findViewById(R.id.helpTypeTextView);
            feedbackHelpTypeTextView = findViewById(R.id.feedbackHelpTypeTextView);
            apartmentListTextView = findViewById(R.id.apartmentListTextView);
            nameTextView = findViewById(R.id.nameTextView);
            feedbackNameTextView = findViewById(R.id.feedbackNameTextView);
            // viewPager is looked up before bindDailyHelp runs, since bindDailyHelp can call
            // updateFeedbackVisibility, which reads the pager's current item.
            viewPager = findViewById(R.id.viewpager);
            muteImageView = findViewById(R.id.muteImageView);
            muteImageView.setOnClickListener(this);

            unmuteImageView = findViewById(R.id.unmuteImageView);
            unmuteImageView.setOnClickListener(this);

            submitFeedbackTextView = findViewById(R.id.submitFeedbackTextView);
            submitFeedbackTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The review is captured first, then a rating above zero is required; without
                    // one a toast names the person and nothing is sent.
                    reviewText = feedbackEditText.getText().toString().trim();
                    if (selectedRating > 0) {
                        submitRating(dailyHelps);
                    } else {
                        AppUtils.getInstance().showToast(getString(R.string.please_provide_rating_for) + " " + dailyHelps.getPerson().getName(), ProfileActivity.this);
                    }
                }
            });
            // Order matters: bindDailyHelp sets dailyHelps and openReviews, which setupViewPager
            // puts into the fragment arguments, and setupViewPager creates reviewsFragment, which
            // the fetchRatingReviews callback uses.
            bindDailyHelp();
            setupViewPager(viewPager);

            giveFeedbackRelativeLayout = findViewById(R.id.giveFeedbackRelativeLayout);
            // A tap that reaches the overlay layout itself closes the form and hides the keyboard.
            giveFeedbackRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFeedback();
                }
            });

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Tab labels come from the adapter's getPageTitle, so they read "Attendance" and
            // "Reviews" in adapter order.
            tabLayout.setupWithViewPager(viewPager);

            profileImageView = findViewById(R.id.profileImageView);
            final ImageView userImageView = findViewById(R.id.feedbackImageViewUser);

            // The photo goes into both the feedback header and the profile image, circle-cropped;
            // tap-to-zoom is wired only when a photo exists.
            if (dailyHelps != null && dailyHelps.getPerson() != null && dailyHelps.getPerson().getPhoto() != null) {
                Glide.with(this).setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions()).load(dailyHelps.getPerson().getPhoto()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(userImageView);
                Glide.with(this).setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions()).load(dailyHelps.getPerson().getPhoto()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(profileImageView);
                profileImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.getInstance().showZoomImage(ProfileActivity.this, dailyHelps.getPerson().getPhoto());
                    }
                });
            }


            // initRating seeds the form's star bar from the intent model at once;
            // fetchRatingReviews later refreshes the rating area from the server reply.
            initRating();
            fetchRatingReviews();


            // The availability row is shown only while the help is reported as currently in the
            // society.
            if (dailyHelps != null && linearLayoutAvailability != null) {
                linearLayoutAvailability.setVisibility(dailyHelps.isCurrentlyInSociety() ? View.VISIBLE : View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private double currentRating = 0;

    /**
     * Fills the header from the intent: invite flag, notification icon, name, role chip, rating
     * area, apartment list, attendance line and the "+ n more" link, then reads openReviews. It
     * returns early with nothing bound when there is no intent.
     */
    private void bindDailyHelp() {
        isInviteHelp = false;
        Intent intent = getIntent();
        if (intent == null) {
            Logger.error(DoorBaseActivity.TAG, "intent is null || model will not initialize");
            return;
        }
        // The flag is set only when the extra exists and is true; an absent extra keeps the false
        // set above.
        if (intent.hasExtra("bundleInviteHelp"))
            if (intent.getBooleanExtra("bundleInviteHelp", false))

                isInviteHelp = true;

        if (isInviteHelp)
            overflowImageView.setVisibility(View.GONE);
        else overflowImageView.setVisibility(View.VISIBLE);


        if (intent.hasExtra("bundleListModel")) {
            dailyHelps = intent.getParcelableExtra("bundleListModel");

            // A level that is null, empty or "NONE" (case-insensitive) shows the mute icon, whose
            // tap turns notifications on; "APARTMENT" shows the unmute icon, whose tap asks before
            // turning them off; any other value, such as the "loading" marker set while a change
            // is in flight, hides both.
            if (dailyHelps.getAttributes().getNotificationLevel() == null || dailyHelps.getAttributes().getNotificationLevel().equalsIgnoreCase("") || dailyHelps.getAttributes().getNotificationLevel().equalsIgnoreCase("NONE")) {
                unmuteImageView.setVisibility(View.GONE);
                muteImageView.setVisibility(View.VISIBLE);

            } else if (dailyHelps.getAttributes().getNotificationLevel().equalsIgnoreCase("APARTMENT")) {
                unmuteImageView.setVisibility(View.VISIBLE);
                muteImageView.setVisibility(View.GONE);
            } else {
                unmuteImageView.setVisibility(View.GONE);
                muteImageView.setVisibility(View.GONE);
            }

            // The name is written to both the profile header and the feedback form header.
            nameTextView.setText(dailyHelps.getPerson().getName());
            feedbackNameTextView.setText(dailyHelps.getPerson().getName());


            ((GradientDrawable) helpTypeTextView.getBackground()).setColor(AppUtils.getRoleColor(dailyHelps.getAttributes().getType(), this));
            ((GradientDrawable) feedbackHelpTypeTextView.getBackground()).setColor(AppUtils.getRoleColor(dailyHelps.getAttributes().getType(), this));
            // The type is upper-cased before the display-name lookup and again after; a missing
            // type looks up an empty string.
            helpTypeTextView.setText(AppUtils.getInstance().resolveDisplayName((dailyHelps != null && dailyHelps.getAttributes() != null && dailyHelps.getAttributes().getType() != null ? dailyHelps.getAttributes().getType().toUpperCase() : "")).toUpperCase());
            feedbackHelpTypeTextView.setText(dailyHelps.getAttributes().getType());
            if (dailyHelps != null && dailyHelps.getRating() != null) {
                // A current rating of 0 means the user has not rated yet: the rate prompt shows
                // and the bottom feedback bar hides. Otherwise both star bars take the user's
                // value, and currentRating is set so the feedback bar can appear on the Reviews
                // tab.
                if (dailyHelps.getRating().getCurr() == 0) {
                    ratingRelativeLayout.setVisibility(View.VISIBLE);
                    feedbackBottomRelativeLayout.setVisibility(View.GONE);

                } else {
                    currentRating = dailyHelps.getRating().getCurr();
                    dialogRatingBar.setRating((float) dailyHelps.getRating().getCurr());
                    bottomRatingBar.setRating((float) dailyHelps.getRating().getCurr());
                    updateFeedbackVisibility(false);
                    ratingRelativeLayout.setVisibility(View.GONE);

                }
                averageRatingBar.setRating((float) dailyHelps.getRating().getAvg());
                // For example a total of 12 gives ", 12 Ratings", written right after the average
                // stars.
                ratingCountTextView.setText(", " + dailyHelps.getRating().getTot() + " Ratings");
            } else {
                ratingRelativeLayout.setVisibility(View.VISIBLE);
                feedbackBottomRelativeLayout.setVisibility(View.GONE);
                // In this branch the rating object is null, so the label reads "(0)".
                ratingCountTextView.setText(dailyHelps.getRating() != null ? ", " + dailyHelps.getRating().getTot() + " Ratings" : "(0)");
            }


            List<HelpApartmentModel> apartmentModels = dailyHelps.getApartments();
            // Only the apartments of the first HelpApartmentModel are used; their names are joined
            // with ", ", so "A-101" and "B-202" give "A-101, B-202".
            if (apartmentModels != null && apartmentModels.size() > 0 && apartmentModels.get(0).getApartments() != null && apartmentModels.get(0).getApartments().size() > 0) {
                List<String> tasks = new ArrayList<>();
                String apartmentString = "";
                for (Apartment value : apartmentModels.get(0).getApartments()) {
                    tasks.add(value.getName());
                    if (apartmentString.length() > 0)
                        apartmentString += ", ";
                    apartmentString += value.getName();
                }
                apartmentTextView.setText(apartmentString);

                // Case-insensitive substring test of the app's selected apartment id against the
                // joined ids; on a match the add button reads "Already Added" and its click
                // listener is removed.
                String ids = AppUtils.getInstance().joinApartmentIds(apartmentModels.get(0).getApartments());
                if (ids.toLowerCase().contains(AppUtils.getInstance().getSelectedApartment().getId().toLowerCase())) {
                    addToMyFlatTextView.setText("Already Added");
                    addToMyFlatTextView.setOnClickListener(null);
                }
                // The drop-down gets the same names, with "Flat" and "No Apartment" as its labels.
                dropDownView.bindApartments(tasks, "Flat", "No Apartment");
            } else {
                apartmentTextView.setText("No Apartment");
                dropDownView.bindApartments(new ArrayList<>(), "Flat", "No Apartment");
            }


            if (isInviteHelp) {

                attendanceLayout.setVisibility(View.GONE);

            }

            // Invite helps carry one attendance record and others a list, of which only the first
            // entry is shown. A non-zero in-time with a zero out-time reads "09:15 AM - Still
            // Inside" with the green dot; otherwise both times are shown, such as "09:15 AM -
            // 05:30 PM".
            if (isInviteHelp) {
                if (dailyHelps.getAttendance() == null) {
                    apartmentListTextView.setText("Has not come yet");
                } else if (dailyHelps.getAttendance() != null && dailyHelps.getAttendance().getInTime() != 0 && dailyHelps.getAttendance().getOutTime() == 0) {
                    // SimpleDateFormat.format accepts the numeric time as epoch milliseconds and
                    // renders it on a 12-hour clock in the device's default time zone.
                    String timeString = new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendance().getInTime()) + " - Still Inside";
                    greenImageView.setVisibility(View.VISIBLE);
                    apartmentListTextView.setText(timeString);
                } else {
                    String timeString = new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendance().getInTime()) + " - " + new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendance().getOutTime());
                    apartmentListTextView.setText(timeString);
                }


            } else {
                if (dailyHelps.getAttendances() == null || dailyHelps.getAttendances().size() == 0) {
                    apartmentListTextView.setText("Has not come yet");

                } else {

                    if (dailyHelps.getAttendances() != null && dailyHelps.getAttendances().size() > 0) {

                        if (dailyHelps.getAttendances().get(0).getInTime() != 0 && dailyHelps.getAttendances().get(0).getOutTime() == 0) {
                            String timeString = new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendances().get(0).getInTime()) + " - Still Inside";
                            apartmentListTextView.setText(timeString);
                            greenImageView.setVisibility(View.VISIBLE);
                        } else {
                            String timeString = new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendances().get(0).getInTime()) + " - " + new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendances().get(0).getOutTime());
                            apartmentListTextView.setText(timeString);
                        }
                    }
                }
                // Only the first attendance appears inline; with four entries the link reads "+ 3
                // more".
                if (dailyHelps.getAttendances() != null && dailyHelps.getAttendances().size() > 1) {

                    moreTimeTextView.setVisibility(View.VISIBLE);

                    int size = dailyHelps.getAttendances().size() - 1;

                    moreTimeTextView.setText("+ " + size + " more");


                    moreTimeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The dialog receives the full attendance list and today's date as a
                            // label.
                            if (dailyHelps != null && dailyHelps.getAttendances() != null && dailyHelps.getAttendances().size() > 0) {

                                Date now = new Date();
                                // Date's deprecated getters return the day of month, a 0-based
                                // month index into MONTH_NAMES, and years counted from 1900, hence
                                // the added 1900.
                                String formattedDate = now.getDate() + " " + ApiUrls.MONTH_NAMES[now.getMonth()] + " " + (now.getYear() + 1900);

                                AttendanceDialog attendanceDialog = new AttendanceDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("date", formattedDate);
                                bundle.putParcelableArrayList("list", dailyHelps.getAttendances());
                                attendanceDialog.setArguments(bundle);
                                attendanceDialog.show(getSupportFragmentManager(), "AttendanceDialogFragment");
                            }
                        }
                    });
                } else {
                    moreTimeTextView.setVisibility(View.GONE);

                }
            }


        }

        // Read last, but still before setupViewPager runs in onCreate, so the reviews fragment
        // sees it.
        if (intent.hasExtra("bundleItem"))
            openReviews = intent.getBooleanExtra("bundleItem", false);
    }

    /**
     * Requests reviews for this help by id and, on success, passes them to the reviews fragment
     * and refreshes the average, count, own-rating bars and, for invite helps, the "Already Added"
     * state. It needs dailyHelps set and reviewsFragment created, so it runs only after
     * bindDailyHelp and setupViewPager. A failed request changes nothing on screen.
     */
    private void fetchRatingReviews() {
        ResponseCallback<RatingReviewResponse> callback = new ResponseCallback<RatingReviewResponse>() {
            @Override
            public void onSuccess(RatingReviewResponse responseJsonObject) {
                try {
                    Logger.error("", "");
                    // The fragment gets the whole reply before any field is checked.
                    reviewsFragment.showReviews(responseJsonObject);
                    if (responseJsonObject != null && responseJsonObject.getData() != null && responseJsonObject.getData().getRating() != null) {
                        averageRatingBar.setRating((float) responseJsonObject.getData().getRating().getAvg());
                        // The count is shown here as "(n)", replacing the ", n Ratings" form set
                        // from the intent model.
                        ratingCountTextView.setText("(" + responseJsonObject.getData().getRating().getRating_count() + ")");
                        // The user's own rating from the reply is cast to an int, so 4.5 becomes
                        // 4; only a value above 0 hides the prompt and fills the bottom bar.
                        int rating = (int) responseJsonObject.getData().getRating().getCurr().getRating();
                        if (rating > 0) {
                            ratingRelativeLayout.setVisibility(View.GONE);
                            // currentRating is taken from the intent model, not from the reply,
                            // and it decides whether the bottom bar shows on the Reviews tab.
                            currentRating = dailyHelps.getRating().getCurr();
                            updateFeedbackVisibility(false);

                            // Invite helps repeat the layout onResume applies, because this reply
                            // can arrive after onResume has run.
                            if (isInviteHelp) {

                                feedbackBottomRelativeLayout.setVisibility(View.GONE);
                                ratingRelativeLayout.setVisibility(View.GONE);
                                addBottomRelativeLayout.setVisibility(View.VISIBLE);
                                muteImageView.setVisibility(View.GONE);
                                unmuteImageView.setVisibility(View.GONE);

                            }

                            bottomRatingBar.setRating(rating);
                        }
                    }
                    // Apartments come from this reply rather than the intent model; for invite
                    // helps only the first entry's apartments are checked against the selected
                    // apartment.
                    List<ApartmentNameAddress> apartmentModels = responseJsonObject.getData().getApartments();
                    // code for invite helps
                    if (isInviteHelp) {

                        if (apartmentModels != null && apartmentModels.size() > 0 && apartmentModels.get(0).getApartments() != null && apartmentModels.get(0).getApartments().size() > 0) {
                            String ids = AppUtils.getInstance().joinApartmentIds(apartmentModels.get(0).getApartments());
                            if (ids.toLowerCase().contains(AppUtils.getInstance().getSelectedApartment().getId().toLowerCase())) {
                                addToMyFlatTextView.setText("Already Added");
                                addToMyFlatTextView.setOnClickListener(null);
                            }
                        } else {
                            apartmentListTextView.setText("");
                        }

                    } else {

                        if (dailyHelps.getAttributes() != null) {
                            if (isInviteHelp) {
                                if (dailyHelps.getAttendance() == null) {
                                    apartmentListTextView.setText("Has not come yet");
                                } else if (dailyHelps.getAttendance() != null && dailyHelps.getAttendance().getInTime() != 0 && dailyHelps.getAttendance().getOutTime() == 0) {
                                    String timeString = new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendance().getInTime()) + " - Still Inside";
                                    apartmentListTextView.setText(timeString);
                                    greenImageView.setVisibility(View.VISIBLE);
                                } else {
                                    String timeString = new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendance().getInTime()) + " - " + new SimpleDateFormat("hh:mm a").format(dailyHelps.getAttendance().getOutTime());
                                    apartmentListTextView.setText(timeString);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError volleyError) {

            }
        };
        String url = ApiUrls.DAILY_HELP_RATING_REVIEW_URL + dailyHelps.getId();
        // GET to the rating-review URL with the help's id appended, sent through ApiRequest.show
        // with a "Please wait..." message.
        new ApiRequest<RatingReviewResponse>(url, null, Request.Method.GET, callback, RatingReviewResponse.class).show("Please wait...", getSupportFragmentManager());

    }

    /**
     * The keyboard is hidden before the form overlay is removed.
     */
    private void closeFeedback() {
        AppUtils.hideKeyboard(this);
        giveFeedbackRelativeLayout.setVisibility(View.GONE);
    }

    private void setupRatingListener() {
        dialogRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                // Fractional star values are truncated, so 3.5 is stored as 3.
                selectedRating = (int) v;

            }
        });
    }

    /**
     * true means notifications are on: the unmute icon shows so a tap can turn them off; false
     * shows the mute icon.
     */
    private void setNotificationIcon(boolean set) {
        if (set) {
            muteImageView.setVisibility(View.GONE);
            unmuteImageView.setVisibility(View.VISIBLE);

        } else {

            muteImageView.setVisibility(View.VISIBLE);
            unmuteImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Page 0 is Attendance and page 1 is Reviews, in the order they are added. The feedback bar is
     * then hidden for the first page and updated on each page change.
     */
    private void setupViewPager(ViewPager viewPager) {
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
        reviewsFragment = new ReviewsFragment();

        Fragment fragment = new AttendanceFragment();
        Bundle bundle = new Bundle();

        // The attendance fragment receives the whole model under "bundleInviteHelp".
        bundle.putParcelable("bundleInviteHelp", dailyHelps);
        fragment.setArguments(bundle);
        adapter.addFragment(fragment, "Attendance");
        // The reviews fragment gets arguments only when openReviews is set; otherwise it has none.
        if (openReviews) {
            Bundle reviewsBundle = new Bundle();
            reviewsBundle.putBoolean("bundleItem", true);
            reviewsFragment.setArguments(reviewsBundle);
        }
        bundle.putBoolean("isProfile", isInviteHelp);
        adapter.addFragment(reviewsFragment, "Reviews");
        viewPager.setAdapter(adapter);
        // The pager starts on page 0, so this hides the feedback bar at first.
        updateFeedbackVisibility(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Attendance hides the feedback bar; Reviews shows it only when currentRating is
                // above 0.
                if (position == 0) {
                    updateFeedbackVisibility(true);
                } else {
                    updateFeedbackVisibility(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Shows the form overlay and scrolls it to its end.
     */
    private void showFeedback() {
        giveFeedbackRelativeLayout.setVisibility(View.VISIBLE);
        feedbackScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }


    /**
     * Pre-sets the form's stars from the model's current rating, cast to an int, so 4.0 gives 4
     * stars; with no model or rating the bar is left as is.
     */
    private void initRating() {
        if (dailyHelps != null && dailyHelps.getRating() != null) {
            setRatingValue((int) dailyHelps.getRating().getCurr());
        }
    }

    private void setRatingValue(int value) {
        dialogRatingBar.setRating(value);
    }


    /**
     * Posts type, person id and the app's current apartment id. On status 1 it marks the app
     * controller as initialized and finishes with result code RESULT_FIRST_USER + 1, which is 2,
     * carrying "personID" and "apartmentId" extras; any other status shows the server message.
     */
    public void addToMyFlat(final DailyHelps model) {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response responseJsonObject) {
                try {
                    if (responseJsonObject != null) {
                        if (responseJsonObject.getSts() == 1) {
                            DoorAppController.getInstance().initialized = true;
                            Intent intent = new Intent();
                            intent.putExtra("personID", model.getPerson().getId());
                            intent.putExtra("apartmentId", DoorAppController.getInstance().getApartment().getId());
                            setResult(Activity.RESULT_FIRST_USER + 1, intent);
                            finish();
                        } else {
                            AppUtils.getInstance().showToast(responseJsonObject.getMsg(), ProfileActivity.this);
                        }
                    } else {
                        AppUtils.getInstance().showToast("Something went wrong", ProfileActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError volleyError) {

            }
        };

        // The apartment comes from the app controller's current apartment, not from the model's
        // apartment list.
        Map<String, String> params = new HashMap<>();
        params.put("type", model.getAttributes().getType());
        params.put("personId", model.getPerson().getId());
        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());


        // Logs the type and the model id, not the person id that is sent.
        Logger.error("ADD DAILY HELP API PARAM", model.getAttributes().getType() + " :: " + model.getId());

        new ApiRequest<Response>(ApiUrls.ADD_DAILY_HELP_URL, params, Request.Method.POST, callback, Response.class).show("Please wait...", getSupportFragmentManager());
    }


    /**
     * Posts selectedRating and reviewText for the person in the current apartment. On status 1 it
     * rebuilds the model's rating from the reply, refreshes the labels and bars, closes the form,
     * thanks the user, reloads reviews and switches to the Reviews tab. Other statuses show the
     * server message; errors do nothing.
     */
    public void submitRating(final DailyHelps model) {
        ResponseCallback<UpdateRatingResponse> callback = new ResponseCallback<UpdateRatingResponse>() {
            @Override
            public void onSuccess(UpdateRatingResponse responseJsonObject) {

                if (responseJsonObject != null) {
                    if (responseJsonObject.getSts() == 1) {
                        // The reply's current rating is overwritten with the value the user
                        // picked.
                        responseJsonObject.getData().getRating().setCurr(selectedRating);
                        // A missing rating is created first so the previous total can be read
                        // below.
                        if (dailyHelps.getRating() == null) {
                            dailyHelps.setRating(new Rating());
                        }
                        // The total is the model's old total plus one, so 7 becomes 8, regardless
                        // of the total in the reply.
                        responseJsonObject.getData().getRating().setTot(dailyHelps.getRating().getTot() + 1);

                        // The model now holds the reply's rating object, carrying the user's value
                        // and the new total.
                        dailyHelps.setRating(responseJsonObject.getData().getRating());
                        dailyHelps.getRating().setCurr(responseJsonObject.getData().getRating().getCurr());
                        dailyHelps.getRating().setAvg(responseJsonObject.getData().getRating().getAvg());
                        dailyHelps.getRating().setTot(responseJsonObject.getData().getRating().getTot());

                        ratingCountTextView.setText(", " + dailyHelps.getRating().getTot() + " Ratings");
                        averageRatingBar.setRating((float) dailyHelps.getRating().getAvg());
                        bottomRatingBar.setRating((float) dailyHelps.getRating().getCurr());
                        closeFeedback();
                        AppUtils.getInstance().showGreenToast(getString(R.string.thank_you_for_sharing_your_feedback), ProfileActivity.this);
                        // A positive current rating hides the rate prompt and records
                        // currentRating, so the feedback bar can show on the Reviews tab.
                        if (dailyHelps.getRating().getCurr() > 0) {
                            ratingRelativeLayout.setVisibility(View.GONE);
                            currentRating = dailyHelps.getRating().getCurr();

                            updateFeedbackVisibility(false);
                            bottomRatingBar.setRating(selectedRating);

                        }

                        // Reviews are fetched again so the new review appears in the list.
                        fetchRatingReviews();
                        // Selecting tab 1 also fires onPageSelected(1), which calls
                        // updateFeedbackVisibility(false).
                        tabLayout.getTabAt(1).select();

                    } else {
                        AppUtils.getInstance().showGreenToast(responseJsonObject.getMsg(), ProfileActivity.this);
                    }
                }

            }

            @Override
            public void onError(com.android.volley.VolleyError volleyError) {

            }
        };

        Map<String, String> params = new HashMap<>();
        // A missing help type is sent as "MAID".
        if (model.getAttributes().getType() != null) {
            params.put("relationshipSubType", model.getAttributes().getType());
        } else {
            params.put("relationshipSubType", "MAID");
        }
        params.put("rating", selectedRating + "");
        params.put("review", reviewText);
        params.put("providedToId", model.getPerson().getId());
        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());

        // The rating is sent as its decimal string, such as "4".
        new ApiRequest<UpdateRatingResponse>(ApiUrls.BASE_URL + "api/v1/rating/secured/resident/daily-help/add", params, Request.Method.POST, callback, UpdateRatingResponse.class).show("Please wait...", getSupportFragmentManager());
    }

    /**
     * Posts status "false" for this help's id. On status 1 it marks the app controller as
     * initialized and finishes without a result; other statuses or an empty reply show a toast.
     */
    public void removeDailyHelp(DailyHelps model) {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response responseJsonObject) {
                if (responseJsonObject != null) {
                    if (responseJsonObject.getSts() == 1) {
                        DoorAppController.getInstance().initialized = true;
                        finish();
                    } else {
                        AppUtils.getInstance().showGreenToast(responseJsonObject.getMsg(), ProfileActivity.this);
                    }
                } else {
                    AppUtils.getInstance().showGreenToast("Something went wrong", ProfileActivity.this);
                }

            }

            @Override
            public void onError(com.android.volley.VolleyError volleyError) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("status", "false");
        // The id is sent only when present; without it just the status is posted.
        if (model != null && model.getId() != null) {
            params.put("id", model.getId());
        }

        new ApiRequest<Response>(ApiUrls.DAILY_HELP_STATUS_URL, params, Request.Method.POST, callback, Response.class).show("Please wait...", getSupportFragmentManager());
    }

    /**
     * hide with page 0 shows hides the bar; on any other page the bar shows only when
     * currentRating is above 0; hide false on page 0 leaves it unchanged. For example, after a
     * submission made from the Attendance tab the bar stays as it was until the tab changes.
     */
    public void updateFeedbackVisibility(boolean hide) {
        int position = viewPager.getCurrentItem();
        if (feedbackBottomRelativeLayout != null) {
            if (hide && position == 0) {
                feedbackBottomRelativeLayout.setVisibility(View.GONE);
            } else if (position != 0) {
                if (currentRating > 0) {
                    feedbackBottomRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    feedbackBottomRelativeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts the requested state without a progress message. Success sets the icon and the model's
     * level to "APARTMENT" when turned on or null when turned off. A failed status, an empty reply
     * or an error all show the mute icon and store the opposite of the requested level; errors
     * show no toast.
     */
    public void updateNotification(DailyHelps model, boolean notification) {
        try {
            ResponseCallback<Response> callback = new ResponseCallback<Response>() {
                @Override
                public void onSuccess(Response responseJsonObject) {

                    if (responseJsonObject != null) {
                        if (responseJsonObject.getSts() == 1) {
                            setNotificationIcon(notification);

                            if (notification)
                                model.getAttributes().setNotificationLevel("APARTMENT");
                            else
                                model.getAttributes().setNotificationLevel(null);
                        } else {
                            setNotificationIcon(false);
                            if (notification)
                                model.getAttributes().setNotificationLevel(null);
                            else
                                model.getAttributes().setNotificationLevel("APARTMENT");
                            AppUtils.getInstance().showToast(responseJsonObject.getMsg(), ProfileActivity.this);
                        }
                    } else {
                        setNotificationIcon(false);
                        if (notification)
                            model.getAttributes().setNotificationLevel(null);
                        else
                            model.getAttributes().setNotificationLevel("APARTMENT");
                        AppUtils.getInstance().showToast("Something went wrong", ProfileActivity.this);
                    }
                }

                @Override
                public void onError(com.android.volley.VolleyError volleyError) {
                    setNotificationIcon(false);
                    if (notification)
                        model.getAttributes().setNotificationLevel(null);
                    else
                        model.getAttributes().setNotificationLevel("APARTMENT");

                }
            };
            Map<String, String> params = new HashMap<>();
            // The flag is sent as "true" or "false".
            params.put("notification", "" + notification);
            params.put("id", model.getId());
            // Any exception raised while building or starting the request is logged and the icons
            // stay as they were.
            new ApiRequest<Response>(ApiUrls.DAILY_HELP_NOTIFICATION_URL, params, Request.Method.POST, callback, Response.class).execute();
        } catch (Exception ce) {
            Logger.logException(ce);
        }
    }

    /**
     * Handles the views registered with this activity, matched by id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.overflowImageView: {

                // Invite helps get no overflow menu, even though the icon is already hidden for
                // them.
                if (isInviteHelp)
                    break;


                PopupMenu popupMenu = new PopupMenu(this, view);
                // Menu items have no ids, so the click handler matches them by title text.
                popupMenu.getMenu().add("Remove");
                popupMenu.getMenu().add(getString(R.string.view_all_transaction));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().toString().equalsIgnoreCase("Remove")) {
                            if (dailyHelps != null)
                                removeDailyHelp(dailyHelps);
                            else
                                Logger.logException(new Exception("daily help model is null in profileActivity"));
                        }
                        // Opens the transaction history with the help's id and name.
                        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.view_all_transaction))) {
                            Intent intent = new Intent(ProfileActivity.this, ServiceTransactionHistoryActivity.class);
                            intent.putExtra("service_id", dailyHelps.getId());
                            intent.putExtra("person_name", dailyHelps.getPerson().getName());
                            startActivity(intent);

                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
            break;
            case R.id.feedbackBottomRelativeLayout: {
                // The form is pre-filled with the user's own stars and existing review before it
                // opens.
                if (dailyHelps.getRating() != null && dailyHelps.getRating().getCurr() != 0) {
                    dialogRatingBar.setRating((float) dailyHelps.getRating().getCurr());

                }

                if (dailyHelps == null || dailyHelps.getRating() == null || dailyHelps.getRating().getCurrReview() == null) {


                } else {
                    feedbackEditText.setText(dailyHelps.getRating().getCurrReview());

                }

                showFeedback();
            }
            break;
            // Opens the form and sets its stars to the model's current rating.
            case R.id.ratingRelativeLayout: {
                showFeedback();

                if (dailyHelps != null && dailyHelps.getRating() != null) {

                    dialogRatingBar.setRating((float) dailyHelps.getRating().getCurr());

                }

            }
            break;
            case R.id.addToMyFlatTextView: {
                addToMyFlat(dailyHelps);

            }
            break;
            // The mute icon shows while notifications are off, so its tap turns them on without
            // asking.
            case R.id.muteImageView: {

                updateNotification(dailyHelps, true);
            }
            break;
            case R.id.unmuteImageView: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you really want to mute the notification ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "loading" hides both icons, by the rule in bindDailyHelp, until the
                        // reply resets the level.
                        dailyHelps.getAttributes().setNotificationLevel("loading");
                        updateNotification(dailyHelps, false);


                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                builder.show();
            }
            break;
            case R.id.callTextView: {
                // Despite the variable name, this checks the phone-call permission.
                int hasWriteStoragePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    // Permission is requested at runtime only on API 23 and above, with code 102,
                    // which onRequestPermissionsResult matches before dialing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 102);
                    }
                } else {

                    AppUtils.getInstance().dialPhone(dailyHelps.getPerson().getPhone(), this);
                }
            }
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 102: {
                // Dials only when the first result is a grant; a denial does nothing.
                if (permissions != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("AddDailyHelpActivity", "permission granted");
                    AppUtils.getInstance().dialPhone(dailyHelps.getPerson().getPhone(), this);
                }
            }
        }
    }


    /**
     * Keeps fragments and titles in two lists indexed together; addFragment appends to both, so
     * adding order fixes page order and tab labels.
     */
    class ProfilePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Fragments must be added before the adapter is set on the pager, since getCount reads the
         * list size.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, overriding the visibility
     * bindDailyHelp set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Invite helps show only the add bar, with no rating, feedback or mute controls; others
        // never show the add bar.
        if (isInviteHelp) {

            feedbackBottomRelativeLayout.setVisibility(View.GONE);
            ratingRelativeLayout.setVisibility(View.GONE);
            addBottomRelativeLayout.setVisibility(View.VISIBLE);
            muteImageView.setVisibility(View.GONE);
            unmuteImageView.setVisibility(View.GONE);

        } else addBottomRelativeLayout.setVisibility(View.GONE);


    }
}
