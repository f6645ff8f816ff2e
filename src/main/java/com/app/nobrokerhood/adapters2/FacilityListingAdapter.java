/*
 * Renders facility cards whose state comes from each Facility. A facility under maintenance hides
 * the book button, the time group and the bullet group and shows the maintenance labels with the
 * closed status. Otherwise the book button ends up visible only when the facility is both bookable
 * and open now, the status text and colour come from BookingStatusHelper, and the bullet group is
 * hidden when the check-in text is empty. Taps pass the adapter position and the item to
 * FacilityActionListener. setFacilities copies the data into the adapter's own list.
 */
package com.app.nobrokerhood.adapters2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.booking.status.BookingStatusHelper;
import com.app.nobrokerhood.models.Facility;
import com.app.nobrokerhood.models.FacilityListingResponse;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class FacilityListingAdapter extends RecyclerView.Adapter<FacilityListingAdapter.FacilityViewHolder> {
    /**
     * Created in the constructor and only cleared and refilled afterwards, so it is never null.
     */
    private List<FacilityListingResponse.Data> facilities;
    private FacilityActionListener listener;

    public FacilityListingAdapter() {
        facilities = new ArrayList<>();
    }

    /**
     * position is the holder's adapter position at the moment of the tap, which lets the caller
     * refresh that row.
     */
    public interface FacilityActionListener {
        void onFacilityOpened(int position, FacilityListingResponse.Data facility);
        void onBookClicked(int position, FacilityListingResponse.Data facility);
    }

    class FacilityViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView locationView;
        private TextView bookingTimeView;
        private TextView checkinMessageView;
        private TextView bookButton;
        private TextView openStatusView;
        private Group bulletGroup;
        private Group maintenanceGroup;
        private Group timeGroup;
        private ImageView photoView;

        public FacilityViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_facility_name);
            locationView = itemView.findViewById(R.id.tv_facility_location);
            bookingTimeView = itemView.findViewById(R.id.tv_booking_time);
            checkinMessageView = itemView.findViewById(R.id.tv_checkin_message);
            bookButton = itemView.findViewById(R.id.tv_book_button);
            openStatusView = itemView.findViewById(R.id.tv_facility_open_status);
            bulletGroup = itemView.findViewById(R.id.group_bullet);
            TextView maintenanceView = itemView.findViewById(R.id.tv_facility_time_days);
            maintenanceGroup = itemView.findViewById(R.id.group_maintenance_labels);
            timeGroup = itemView.findViewById(R.id.group_time);
            photoView = itemView.findViewById(R.id.iv_facility_image);
            TextView bookingNotRequired = itemView.findViewById(R.id.tv_booking_not_required);
        }
    }

    @Override
    public int getItemCount() {
        return facilities.size();
    }

    @Override
    public void onBindViewHolder(FacilityViewHolder holder, int position) {
        // Reads the item at the bind position; later reads inside the click handlers use the
        // holder's current position instead.
        FacilityListingResponse.Data data = facilities.get(position);
        // A facility with no operation schedule is still bound, with an empty booking time.
        // Only the first schedule is shown, for example "06:00 - 22:00".
        String time = data.getOperationSchedules().isEmpty() ? "" : data.getOperationSchedules().get(0).getOpenTimeString() + " - " + data.getOperationSchedules().get(0).getCloseTimeString();
        // In the non-maintenance branch, an empty or null value here hides the bullet group.
        String checkedInString = data.getCheckedInString();

        boolean isUnderMaintenance = data.getFacility().isUnderMaintenance();
        boolean isOpen = data.getFacility().isOpenNow();
        boolean bookable = data.getFacility().isBookable();
        data.getFacility().getBookingApprovalRequired();

        Facility fd = data.getFacility();
        holder.nameView.setText(StringUtils.formatName(fd.getName()));
        holder.locationView.setText(fd.getArea().getName());
        holder.bookingTimeView.setText(time);
        holder.checkinMessageView.setText(checkedInString);

        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder);
        // The same placeholder covers both loading and failure.
        Glide.with(holder.itemView.getContext()).load(fd.getPhoto()).apply(options).into(holder.photoView);

        // Maintenance takes priority: the closed status is shown even when isOpenNow is true, and
        // the book button is hidden even when bookable is true.
        if (isUnderMaintenance) {
            int color = BookingStatusHelper.colorForOpenState(false);
            String statusString = BookingStatusHelper.textForOpenState(false);
            holder.bookButton.setVisibility(View.GONE);
            holder.openStatusView.setText(statusString);
            holder.openStatusView.setTextColor(color);
            holder.bulletGroup.setVisibility(View.GONE);
            holder.maintenanceGroup.setVisibility(View.VISIBLE);
            holder.timeGroup.setVisibility(View.GONE);
        } else {
            // All three groups are restored to visible because the recycled holder may come from a
            // row that was under maintenance.
            holder.maintenanceGroup.setVisibility(View.GONE);
            holder.timeGroup.setVisibility(View.VISIBLE);
            holder.bulletGroup.setVisibility(View.VISIBLE);

            // This is only the first decision; the closed branch below hides the button again. For
            // example, a bookable facility that is closed ends up with GONE.
            if (bookable) {
                holder.bookButton.setVisibility(View.VISIBLE);
            } else {
                holder.bookButton.setVisibility(View.GONE);
            }


            if (isOpen) {
                int color = BookingStatusHelper.colorForOpenState(true);
                String statusString = BookingStatusHelper.textForOpenState(true);
                holder.openStatusView.setText(statusString);
                holder.openStatusView.setTextColor(color);
            } else {
                int color = BookingStatusHelper.colorForOpenState(false);
                String statusString = BookingStatusHelper.textForOpenState(false);
                holder.openStatusView.setText(statusString);
                holder.bookButton.setVisibility(View.GONE);
                holder.openStatusView.setTextColor(color);
            }

            // Runs after the bullet group was made visible above, so an empty check-in text
            // overrides that.
            if (TextUtils.isEmpty(checkedInString)) {
                holder.bulletGroup.setVisibility(View.GONE);
            }
        }

        // Both handlers read the adapter position when the tap happens and do nothing while no
        // listener is set.
        holder.bookButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onBookClicked(holder.getAdapterPosition(), facilities.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onFacilityOpened(holder.getAdapterPosition(), facilities.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public FacilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_facility_listing, parent, false);
        return new FacilityViewHolder(view);
    }

    /**
     * Copies the elements, so the caller can reuse or change its list, and redraws every row.
     */
    public void setFacilities(List<FacilityListingResponse.Data> facilities) {
        this.facilities.clear();
        this.facilities.addAll(facilities);
        notifyDataSetChanged();
    }

    public void setListener(FacilityActionListener listener) {
        this.listener = listener;
    }
}
