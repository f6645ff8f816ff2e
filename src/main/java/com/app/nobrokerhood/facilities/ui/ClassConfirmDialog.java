/*
 * Bottom-sheet dialog that asks the user to confirm subscribing to or unsubscribing from a class.
 * It can also show a card with the class name, instructors, date range, location and photo. The
 * constructor sets the layout and stores the class and two flags. onCreate then wires the buttons
 * and fills the card, so both flags must be set before the dialog is first shown. The one
 * OnPositiveClickListener, set through setListener, runs only when the confirm button is tapped,
 * and the dialog then dismisses itself.
 */
package com.app.nobrokerhood.facilities.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassConfirmDialog extends BottomSheetDialog {

    /**
     * Shared by every instance; formats as abbreviated English month, two-digit day and four-digit
     * year, whatever the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    private Class classData;
    /**
     * When false, populate hides the details card, leaving only the question and the buttons.
     */
    private boolean showDetails = true;
    /**
     * Read in bindViews to choose the subscribe or the unsubscribe question.
     */
    private boolean subscribing = true;
    private CardView detailsCard;
    private TextView messageView;
    private TextView nameView;
    private TextView instructorView;
    private TextView dateView;
    private TextView locationView;
    private ImageView iconView;
    private OnPositiveClickListener listener;

    /**
     * Runs from onCreate, after the constructor's setContentView, so every lookup resolves against
     * the confirm layout.
     */
    private void bindViews() {
        detailsCard = findViewById(R.id.cv_class_details);
        messageView = findViewById(R.id.tv_message);
        nameView = findViewById(R.id.tv_class_name);
        instructorView = findViewById(R.id.tv_instructor_name);
        dateView = findViewById(R.id.tv_class_date);
        locationView = findViewById(R.id.tv_class_location);
        iconView = findViewById(R.id.iv_class_icon);
        TextView unsubscribeView = findViewById(R.id.tv_unsubscribe_button);
        View horizontalLineView = findViewById(R.id.view2);

        Button positiveButton = findViewById(R.id.btn_positive);

        if(subscribing) {
            messageView.setText("Are you sure you want to subscribe?");
            positiveButton.setText("Confirm");
        } else {
            messageView.setText("Are you sure you want to unsubscribe?");
            positiveButton.setText("Confirm");
        }


        // The back arrow cancels rather than dismisses, so a caller's OnCancelListener fires here
        // but not for the negative button.
        findViewById(R.id.iv_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener may be called any time before
                // the user confirms; without one, confirming just closes the dialog.
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
                dismiss();
            }
        });
    }

    private void populate() {
        // With no class the card keeps its layout defaults; this early return also skips the
        // showDetails check at the end, so the card stays visible.
        if (classData == null) {
            return;
        }

        String classLocation = classData.getFacility().getName() + ", " + classData.getFacility().getArea().getName();
        // Start and end are given to Date as epoch milliseconds, formatted separately and joined
        // as start, then " - ", then end.
        String classDate = dateFormat.format(new Date(classData.getStartDate())) + " - " + dateFormat.format(new Date(classData.getEndDate()));

        nameView.setText(classData.getName());
        instructorView.setText(StringUtils.formatInstructors(classData.getInstructors()));
        dateView.setText(classDate);
        locationView.setText(classLocation);

        // The same placeholder shows while the photo loads and when loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_place_holder)
                .error(R.drawable.ic_place_holder);

        Glide.with(getContext())
                .load(classData.getPhoto())
                .apply(options)
                .into(iconView);

        if (!showDetails) {
            detailsCard.setVisibility(View.GONE);
        }

    }

    public ClassConfirmDialog(@NonNull Context context, Class classData, boolean showDetails, boolean subscribing) {
        super(context);
        // Setting the content view here, before onCreate, is what lets bindViews find the views.
        setContentView(R.layout.dialog_class_cancel_booking_confirm);
        this.classData = classData;
        this.showDetails = showDetails;
        this.subscribing = subscribing;
    }

    public void setListener(OnPositiveClickListener listener) {
        this.listener = listener;
    }

    public interface OnPositiveClickListener {
        void onPositiveButtonClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();
        populate();
    }
}
