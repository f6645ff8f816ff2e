/*
 * Lists facility units as selectable labels and keeps a single selection as a flag inside each
 * FacilityUnit. A tap clears every flag, marks the tapped unit, redraws all rows and reports the
 * unit to the listener. getSelectedUnit scans the flags and returns null when none is set.
 * setUnits copies the elements into the adapter's own list, while the unit objects stay shared
 * with the caller.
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
import com.app.nobrokerhood.models.FacilityUnit;
import com.app.nobrokerhood.utilities.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class UnitSelectorAdapter extends RecyclerView.Adapter<UnitSelectorAdapter.UnitViewHolder> {

    private List<FacilityUnit> units;
    private UnitSelectListener listener;

    public UnitSelectorAdapter() {
        units = new ArrayList<>();
    }

    public interface UnitSelectListener {
        void onUnitSelected(FacilityUnit selected);
    }

    public class UnitViewHolder extends RecyclerView.ViewHolder {
        TextView unitText;

        public UnitViewHolder(View itemView) {
            super(itemView);
            unitText = itemView.findViewById(R.id.tv_facility_unit_title);
        }
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    public FacilityUnit getSelectedUnit() {
        for (FacilityUnit unit : units) {
            if (unit.isSelected()) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        Context context =  holder.itemView.getContext();
        FacilityUnit unit = units.get(holder.getAdapterPosition());

        // The unit value gets a fixed prefix, so a unit of 2 shows as "Unit 2".
        holder.unitText.setText("Unit " + unit.getUnit());


        // Both branches set the colour and the background because holders are recycled.
        if (unit.isSelected()) {
            holder.unitText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.unitText.setBackground(ContextCompat.getDrawable(context, R.drawable.green_button));
        } else {
            holder.unitText.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            holder.unitText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_corner_1dp_border_e6e6e6_solid_fafafa));
        }


        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Unlike the date selector, there is no early return here, so tapping the already
                // selected unit reselects it and reports it again.
                for (FacilityUnit u : units) {
                    u.setSelected(false);
                }
                units.get(holder.getAdapterPosition()).setSelected(true);
                notifyDataSetChanged();

                if (listener != null) {
                    // Reported after the flag is set, so getSelectedUnit returns this unit inside
                    // the callback.
                    listener.onUnitSelected(units.get(holder.getLayoutPosition()));
                }
            }
        });
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_facility_unit, parent, false);
        return new UnitViewHolder(view);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter.
     */
    public void setUnits(List<FacilityUnit> units) {
        this.units.clear();
        this.units.addAll(units);
        notifyDataSetChanged();
    }

    public void setListener(UnitSelectListener listener) {
        this.listener = listener;
    }
}
