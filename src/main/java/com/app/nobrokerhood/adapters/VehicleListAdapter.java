/*
 * Adapts a list of strings into RecyclerView rows, inflating one row per holder and writing the
 * string at each position into its single TextView. The list passed in is held by reference, not
 * copied, and the Activity argument is not stored.
 */
package com.app.nobrokerhood.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One vehicle_list_item_layout row per item, showing the item's text (a vehicle's number).
 */
public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    /**
     * The empty default is replaced by the constructor argument, so a null argument makes
     * getItemCount throw.
     */
    private List<String> items = new ArrayList<>();

    public VehicleListAdapter(Activity activity, List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_list_item_layout,parent,false);
        return new VehicleViewHolder(v);
    }


    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        // The row text is the string at the same position, shown as is.
        holder.vehicleNumberTextView.setText(items.get(position));
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleNumberTextView;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            vehicleNumberTextView = itemView.findViewById(R.id.vehicleNumberTextView);
        }
    }
}
