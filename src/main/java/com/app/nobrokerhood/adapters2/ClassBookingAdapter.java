/*
 * Renders a mixed list of class bookings and section headers in a RecyclerView. getItemViewType
 * picks a view type for each entry by checking whether it is a MyBookingsHeader,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the entry back and
 * fills in the views. setItems replaces the entries all at once. The unsubscribe button on each
 * booking passes that booking to the listener given to setListener, and past bookings are drawn
 * faded without that button.
 */
package com.app.nobrokerhood.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.models.ClassBookingView;
import com.app.nobrokerhood.models.MyBookingsHeader;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassBookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * RecyclerView keeps holders in separate recycling pools by these codes, so the two only need
     * to differ from each other.
     */
    private static final int VIEW_TYPE_BOOKING = 564;
    private static final int VIEW_TYPE_HEADER = 837;

    /**
     * Shared by every bind. It formats epoch milliseconds with English month abbreviations
     * whatever the device locale is.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

    /**
     * The adapter's own list; setItems empties and refills it instead of keeping the caller's
     * list.
     */
    private List<ClassBookingView> items = new ArrayList<>();
    private ClassClickListener listener;

    @Override
    public int getItemViewType(int position) {
        final ClassBookingView item = items.get(position);

        // Any entry that is not a header counts as a booking, and onBindViewHolder then casts it
        // to Class, so every non-header entry must be a Class.
        if (item instanceof MyBookingsHeader) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_BOOKING;
        }
    }

    /**
     * Copies the entries and redraws the whole list; addAll throws NullPointerException if given
     * null.
     */
    public void setItems(List<ClassBookingView> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the entry, and it matches the type used when this holder was
        // created for the same position, so the holder cast below lines up.
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                final MyBookingsHeader myBookingsHeader = (MyBookingsHeader) items.get(position);

                headerViewHolder.titleView.setText(myBookingsHeader.getTitle());

                break;
            case VIEW_TYPE_BOOKING:
                final Class myBooking = (Class) items.get(position);

                // Location reads as facility name, a comma, then area name, so the facility and
                // its area must both be present.
                final String address = myBooking.getFacility().getName() + ", " +
                        myBooking.getFacility().getArea().getName();
                // Start and end dates are epoch milliseconds, each formatted and joined with " -
                // ".
                final String date = dateFormat.format
                        (new Date(myBooking.getStartDate())) + " - " + dateFormat.format(new Date(myBooking.getEndDate()));
                final ClassViewHolder classViewHolder = (ClassViewHolder) holder;

                classViewHolder.nameView.setText(myBooking.getName());
                classViewHolder.instructorView.setText(StringUtils.joinNames
                        (myBooking.getInstructors()));
                classViewHolder.dateView.setText(date);
                classViewHolder.locationView.setText(address);

                // The placeholder is shown while the photo loads and stays in place if the load
                // fails.
                final RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_place_holder)
                        .error(R.drawable.ic_place_holder);

                Glide.with(classViewHolder.itemView).load
                        (myBooking.getPhoto()).apply(options).into(classViewHolder.iconView);

                // Both branches set alpha and visibility because holders are recycled; without the
                // else branch an upcoming booking could inherit a past booking's fade and hidden
                // button.
                if (myBooking.isPastBooking()) {
                    classViewHolder.cardView.setAlpha(0.8f);
                    classViewHolder.unsubscribeButton.setVisibility(View.GONE);
                    classViewHolder.divider.setVisibility(View.GONE);

                } else {
                    classViewHolder.cardView.setAlpha(1.0f);
                    classViewHolder.unsubscribeButton.setVisibility(View.VISIBLE);
                    classViewHolder.divider.setVisibility(View.VISIBLE);
                }

                // A new click listener is set on every bind, so a tap reports the booking now
                // shown in this row.
                classViewHolder.unsubscribeButton.setOnClickListener(new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        // The listener is optional; taps made before setListener are ignored.
                        if (listener != null) {
                            listener.onClassClick(myBooking);
                        }
                    }
                });
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;

        // Any code other than the booking type falls through to the header layout.
        switch (viewType) {
            case VIEW_TYPE_BOOKING:
                final View bookingView = LayoutInflater.from
                        (parent.getContext()).inflate(R.layout.item_my_class_booking, parent, false);
                result = new ClassViewHolder(bookingView);
                break;

            case VIEW_TYPE_HEADER:
            default:
                final View headerView = LayoutInflater.from
                        (parent.getContext()).inflate(R.layout.item_my_booking_header, parent, false);
                result = new HeaderViewHolder(headerView);
        }

        return result;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ClassClickListener listener) {
        this.listener = listener;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            // The header layout's root view is cast directly, so it must itself be a TextView.
            titleView = (TextView) itemView;
        }
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView nameView;
        TextView instructorView;
        TextView dateView;
        TextView locationView;
        ImageView iconView;
        TextView unsubscribeButton;
        View divider;

        /**
         * Views are looked up once per holder so each bind only sets values.
         */
        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv_my_booking);
            nameView = itemView.findViewById(R.id.tv_class_name);
            instructorView = itemView.findViewById(R.id.tv_instructor_name);
            dateView = itemView.findViewById(R.id.tv_class_date);
            locationView = itemView.findViewById(R.id.tv_class_location);
            iconView = itemView.findViewById(R.id.iv_class_icon);
            unsubscribeButton = itemView.findViewById(R.id.tv_unsubscribe_button);
            divider = itemView.findViewById(R.id.view2);

        }
    }

    /**
     * Receives the booking whose unsubscribe button was tapped.
     */
    public interface ClassClickListener {
        void onClassClick(Class facility);
    }
}
