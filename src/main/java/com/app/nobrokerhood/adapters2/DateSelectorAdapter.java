/*
 * Shows a row of bookable dates and keeps the selection as a flag inside each FacilityBookingDate.
 * Tapping an unselected date clears the flag on every date, sets it on the tapped one, redraws all
 * rows and then reports the tapped date to the listener. getSelectedDate finds the selection by
 * scanning those flags. setDates copies the elements into the adapter's own list, but the date
 * objects are shared with the caller, and their flags are changed here.
 */
package com.app.nobrokerhood.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.FacilityBookingDate;
import com.app.nobrokerhood.utilities.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class DateSelectorAdapter extends RecyclerView.Adapter<DateSelectorAdapter.DateViewHolder> {

    /**
     * Created empty in the constructor and only ever cleared and refilled, so it is never null.
     */
    private List<FacilityBookingDate> dates;
    private DateSelectListener listener;

    public DateSelectorAdapter() {
        dates = new ArrayList<>();
    }

    public interface DateSelectListener {
        void onDateSelected(FacilityBookingDate selected);
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView weekDayView;
        private TextView dateView;
        private TextView monthView;

        public DateViewHolder(View itemView) {
            super(itemView);
            weekDayView = itemView.findViewById(R.id.tv_week_day);
            dateView = itemView.findViewById(R.id.tv_month_date);
            monthView = itemView.findViewById(R.id.tv_month_name);
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item's TimeSlotViewType, but onCreateViewHolder inflates the
        // same layout for every type.
        return dates.get(position).getViewType().getType();
    }

    /**
     * Returns the first flagged date, or null when none is flagged, for example when the data
     * arrived with no selection and nothing has been tapped yet.
     */
    public FacilityBookingDate getSelectedDate() {
        for (FacilityBookingDate f : dates) {
            if (f.isSelected()) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        Context context =  holder.itemView.getContext();
        FacilityBookingDate d = dates.get(holder.getAdapterPosition());
        holder.monthView.setText(d.getMonth());
        holder.dateView.setText(d.getDay());
        holder.weekDayView.setText(d.getWeekDay());

        // Both branches set the background and all three text colours, because recycled holders
        // keep the styling of the previous item.
        if (d.isSelected()) {
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.green_button));
            holder.monthView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.weekDayView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.grey_fafafa_button));
            holder.monthView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            holder.weekDayView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        }

        // set listener
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A tap on the date that is already selected returns early, so the listener only
                // hears about actual changes.
                if (dates.get(holder.getLayoutPosition()).isSelected()) {
                    return;
                }
                // Clearing every flag first leaves the tapped date as the only one selected.
                for (FacilityBookingDate date : dates) {
                    date.setSelected(false);
                }
                dates.get(holder.getAdapterPosition()).setSelected(true);
                // Redraws everything because the previously selected row, wherever it is, also
                // needs its styling reset.
                notifyDataSetChanged();

                if (listener != null) {
                    // The callback runs after the flag is set, so getSelectedDate already returns
                    // this date inside it.
                    listener.onDateSelected(dates.get(holder.getLayoutPosition()));
                }
            }
        });
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == FacilityBookingDate.TimeSlotViewType.NORMAL.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_slot_date_1, parent, false);
            return new DateViewHolder(view);
        } else if (viewType == FacilityBookingDate.TimeSlotViewType.CUSTOM.getType()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_slot_date_1, parent, false);
            return new DateViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_slot_date_1, parent, false);
        return new DateViewHolder(view);
    }

    /**
     * Copies the elements, so the caller's list can change later without affecting the adapter; a
     * null argument throws at addAll.
     */
    public void setDates(List<FacilityBookingDate> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
        notifyDataSetChanged();
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }
}
