/*
 * Shows a timetable as one flat list that mixes day headings with time ranges. Callers pass a
 * List<Object> where each String becomes a day row and each ClassTimeScheduleWrapper.ClassTime
 * becomes a time row. getItemViewType picks the row kind from the object's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts to the holder that
 * goes with it.
 */
package com.app.nobrokerhood.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ClassTimeScheduleWrapper;

import java.util.ArrayList;
import java.util.List;

public class ClassTimingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two ids only need to differ from each other; onCreateViewHolder uses them to choose the
     * layout.
     */
    private static final int DAY_VIEW_TYPE = 1045044;
    private static final int TIME_VIEW_TYPE = 589603;

    /**
     * Starts empty so that getItemCount returns 0 before setItems is called.
     */
    private List<Object> items = new ArrayList<>();

    public ClassTimingAdapter() {
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);
            // The root of the day layout is itself the TextView, so the view is cast instead of
            // searched.
            dayText = (TextView) itemView;
        }
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_class_time);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a String, of whatever type, gets the time row type.
        if (items.get(position) instanceof String) {
            return DAY_VIEW_TYPE;
        }
        return TIME_VIEW_TYPE;
    }

    /**
     * Keeps the caller's list itself and redraws everything; the list must not be null, because
     * getItemCount calls size on it.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = items.get(position);
        // The cast matches because getItemViewType used the same instanceof test; an item that is
        // neither type gets a time row that is left unfilled.
        if (obj instanceof String) {
            DayViewHolder viewHolder = (DayViewHolder) holder;
            viewHolder.dayText.setText((String)obj);
        }

        if (obj instanceof ClassTimeScheduleWrapper.ClassTime) {
            TimeViewHolder viewHolder = (TimeViewHolder) holder;
            ClassTimeScheduleWrapper.ClassTime ct = (ClassTimeScheduleWrapper.ClassTime) obj;
            // The open and close values are joined with " - ", for example "09:00" and "10:00"
            // give "09:00 - 10:00".
            String time = ct.getOpenTime() + " - " + ct.getCloseTime();
            viewHolder.timeText.setText(time);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == DAY_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.item_class_timing_day, parent, false);
            return new DayViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_class_timing_time, parent, false);
            return new TimeViewHolder(view);
        }
    }
}
