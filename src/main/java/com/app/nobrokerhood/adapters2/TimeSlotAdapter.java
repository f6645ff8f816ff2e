/*
 * Shows time slots as a single-choice list: each row gives the slot's time range, an optional
 * price with tax note, an availability label and a radio button. The selection is stored in the
 * TimeSlot objects themselves. Tapping an available row unchecks every slot, checks that one,
 * redraws the list and reports the slot to the listener, and getSelectedSlot later finds it by
 * scanning for the checked flag. Unavailable rows get a disabled radio and no click handler.
 */
package com.app.nobrokerhood.adapters2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.booking.status.BookingStatusHelper;
import com.app.nobrokerhood.models.TimeSlot;
import com.app.nobrokerhood.utilities.TintColorStates;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {

    /**
     * Filled by setSlots with the caller's TimeSlot objects, so check flags set here change those
     * same objects.
     */
    private List<TimeSlot> slots = new ArrayList<>();
    private TimeSlotListener listener;

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final TimeSlot slot = slots.get(position);
        final String time = slot.getStartTime() + " - " + slot.getEndTime();
        boolean isAvailable = slot.isAvailability();
        // The tax suffix appears only when this text parses to a non-zero number; "18" gives
        // "(+18% Gst)". parseFloat throws NumberFormatException for non-numeric text.
        final String applicableGst = slot.getApplicableGst();

        String baseRent = "";
        if (!TextUtils.isEmpty(applicableGst) && Float.parseFloat(applicableGst) != 0) {
            baseRent = "(+" + applicableGst + "% Gst)";
        }

        holder.timeView.setText(time);
        // Both branches set colour and enabled state because rows are recycled.
        if (isAvailable) {
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            holder.radioButton.setEnabled(true);
        } else {
            holder.radioButton.setEnabled(false);
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        }

        // The price line is the Rs string, the price and the tax suffix; price "500" with tax "18"
        // reads as the Rs string, then "500 (+18% Gst)". An empty or zero price hides the line.
        if (!TextUtils.isEmpty(slot.getPrice()) && Float.parseFloat(slot.getPrice()) != 0) {
            holder.amountView.setText(String.format("%s %s %s", context.getString(R.string.Rs), slot.getPrice(), baseRent));
            holder.amountView.setVisibility(View.VISIBLE);
        } else {
            holder.amountView.setVisibility(View.GONE);
        }

        holder.statusView.setText(BookingStatusHelper.textForAvailability(isAvailable));
        holder.statusView.setTextColor(BookingStatusHelper.colorForAvailability(isAvailable));
        // The radio only mirrors the model flag; the row click is what changes it.
        holder.radioButton.setChecked(slot.isChecked());

        if (isAvailable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag first leaves at most one slot checked after the tap.
                    for (TimeSlot timeSlot : slots) {
                        timeSlot.setChecked(false);
                    }
                    slots.get(holder.getAdapterPosition()).setChecked(true);
                    // A full redraw also refreshes the radio of the row that was checked before.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSlotSelected(slots.get(holder.getLayoutPosition()));
                    }
                }
            });
        } else {
            // Cleared so a recycled holder that last showed an available slot stops responding.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from
                (parent.getContext()).inflate(R.layout.item_time_slot, parent, false);
        return new TimeSlotViewHolder(itemView);
    }

    public void setSlots(List<TimeSlot> slots) {
        this.slots.clear();
        this.slots.addAll(slots);
        notifyDataSetChanged();
    }

    public void setListener(TimeSlotListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first checked slot, or null when none has been chosen.
     */
    public TimeSlot getSelectedSlot() {
        for (TimeSlot slot : slots) {
            if (slot.isChecked()) {
                return slot;
            }
        }
        return null;
    }

    public class TimeSlotViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView statusView;
        AppCompatRadioButton radioButton;
        TextView amountView;

        public TimeSlotViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.tv_time);
            statusView = itemView.findViewById(R.id.tv_status);
            radioButton = itemView.findViewById(R.id.rb_choose);
            amountView = itemView.findViewById(R.id.tv_amount);

            // The radio tint is a colour state list built from the green colour resource, set once
            // per holder.
            radioButton.setButtonTintList(TintColorStates.createColorStateList
                    (radioButton.getContext(),
                            ContextCompat.getColor(radioButton.getContext(),
                                    R.color.green)));
        }
    }

    /**
     * Called with the slot whose row was just tapped.
     */
    public interface TimeSlotListener {
        void onSlotSelected(TimeSlot slot);
    }
}
