/*
 * Shows a dialog listing one day's check-in/check-out records and, unless opened from a profile, a
 * button that hands off to a separate attendance-marking dialog. All inputs arrive as optional
 * fragment arguments read once in onCreateView, which also styles the button according to `type`.
 * The nested adapter reads the outer `attendances` field directly, so that field must be set
 * before the list is attached. Tapping the mark button dismisses this dialog first and then
 * forwards `type`, both date strings, the visitor id and the stored callback to AppUtils.
 */
package com.app.nobrokerhood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Attendance;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AttendanceDialog extends BaseDialogFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView attendanceRecyclerView;
    /**
     * Filled from the "list" argument; when that key is absent it stays null and the adapter
     * reports zero rows instead of failing.
     */
    ArrayList<Attendance> attendances;
    private String visitorId;
    /**
     * The human-readable date shown as the title; `dateToSend` is a separate value, and both are
     * forwarded unchanged to the marking dialog.
     */
    private String date;
    private TextView markButton;
    private boolean isProfile;

    private String dateToSend;

    private ApiService.ResultCallback listener;


    /**
     * Defaults to 0 when no "type" argument is given, so the button then takes the first of the
     * three stylings below.
     */
    private int type;

    /**
     * Must be called before the button is tapped; without a listener the mark button only closes
     * the dialog.
     */
    public void setActionListener(ApiService.ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_mark_attendance:
                // The dialog is dismissed before the follow-up dialog opens, so the two never show
                // together.
                dismiss();
                if (listener != null) {
                    AppUtils.getInstance().showAttendanceMarkDialog(getActivity(),
                            type, dateToSend, date, listener, visitorId);
                }
                break;
            case R.id.imageViewBack:
                dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attendance_dialog, container, false);

        try {
            attendanceRecyclerView = rootView.findViewById(R.id.attendanceRecyclerView);
            TextView titleTextView = rootView.findViewById(R.id.titleTextView);
            View close = rootView.findViewById(R.id.imageViewBack);
            close.setOnClickListener(this);

            markButton = rootView.findViewById(R.id.tv_mark_attendance);

            // Every key is optional and checked separately, so any missing argument keeps its
            // field default (null, 0 or false).
            if (getArguments() != null) {
                if (getArguments().containsKey("list")) {
                    attendances = getArguments().getParcelableArrayList("list");
                }

                if (getArguments().containsKey("date")) {
                    date = getArguments().getString("date");
                    titleTextView.setText(date);
                }

                if (getArguments().containsKey("visitorId")) {
                    visitorId = getArguments().getString("visitorId");
                }

                if (getArguments().containsKey("type")) {
                    type = getArguments().getInt("type");
                }

                if (getArguments().containsKey("dateToSend")) {
                    dateToSend = getArguments().getString("dateToSend");
                }

                if (getArguments().containsKey("isProfile")) {
                    isProfile = getArguments().getBoolean("isProfile");
                }

            }

            // Only 0, 1 and 2 change the button; any other value leaves the layout's default text
            // and colours. Branches 0 and 2 tint the existing background, while branch 1 replaces
            // it with a drawable.
            if (type == 0) {
                markButton.setText(getString(R.string.mark_as_present));
                DrawableCompat.setTint(markButton.getBackground(), ContextCompat.getColor(getContext(), R.color.button_green));
                markButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (type == 1) {
                markButton.setText(getString(R.string.mark_attendance));
                markButton.setBackground(getResources().getDrawable(R.drawable.have_paid_button_background));
                markButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.button_green));
            } else if (type == 2) {
                markButton.setText(getString(R.string.mark_as_absent));
                DrawableCompat.setTint(markButton.getBackground(), ContextCompat.getColor(getContext(), R.color.color_bg_red));
                markButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            // In profile mode the button is removed from layout entirely (GONE), so no marking
            // action can be started.
            if (isProfile) {
                markButton.setVisibility(View.GONE);
            } else {
                markButton.setVisibility(View.VISIBLE);
            }

            markButton.setOnClickListener(this);

            // The adapter is never notified of changes, so the rows reflect the list as it stood
            // when the view was built.
            AttendanceDialog.AttendanceAdapter adapter = new AttendanceDialog.AttendanceAdapter();
            attendanceRecyclerView.setHasFixedSize(true);
            attendanceRecyclerView.setAdapter(adapter);
            attendanceRecyclerView.setLayoutManager(
                    new LinearLayoutManager(getActivity()));
            attendanceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return rootView;
    }

    class AttendanceViewHolder extends RecyclerView.ViewHolder {

        public TextView checkInTimeView;
        public TextView checkOutTimeView;
        public TextView delayView;

        public AttendanceViewHolder(View view) {
            super(view);

            checkInTimeView = view.findViewById(R.id.checkInTimeTextView);
            checkOutTimeView = view.findViewById(R.id.checkOutTimeTextView);
            delayView = view.findViewById(R.id.delayTextView);
        }
    }


    class AttendanceAdapter extends RecyclerView.Adapter<AttendanceViewHolder> {

        @Override
        public int getItemCount() {
            return attendances != null ? attendances.size() : 0;
        }

        @Override
        public void onBindViewHolder(AttendanceViewHolder holder, int position) {
            try {
                Attendance attendance = attendances.get(position);
                // An entry with a check-in but no check-out is shown as still inside, with no
                // duration.
                if (attendance.getInTime() != 0 && attendance.getOutTime() == 0) {
                    // "hh:mm a" is a 12-hour clock, and upper-casing makes the marker read, for
                    // example, "09:05 PM".
                    holder.checkInTimeView.setText(new SimpleDateFormat("hh:mm a").format(attendance.getInTime()).toUpperCase());
                    holder.checkOutTimeView.setText("Still Inside");
                    holder.delayView.setText("");
                } else {
                    holder.checkInTimeView.setText(new SimpleDateFormat("hh:mm a").format(attendance.getInTime()).toUpperCase());
                    holder.checkOutTimeView.setText(new SimpleDateFormat("hh:mm a").format(attendance.getOutTime()).toUpperCase());
                    // The duration is split into hours and minutes: a diff of 5,400,000 ms gives
                    // 5,400,000 / 60,000 % 60 = 30 and 5,400,000 / 3,600,000 % 24 = 1, shown as "1
                    // hrs 30 mins". Because of `% 24`, whole days are dropped, so a 25-hour stay
                    // shows as 1 hrs.
                    long diff = attendance.getOutTime() - attendance.getInTime();
                    long Hours1 = diff / (60 * 1000) % 60;
                    long Hours = diff / (60 * 60 * 1000) % 24;
                    holder.delayView.setText(Hours + " hrs " + Hours1 + " mins");
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.attendance_item, parent, false);
            return new AttendanceViewHolder(view);
        }

    }
}
