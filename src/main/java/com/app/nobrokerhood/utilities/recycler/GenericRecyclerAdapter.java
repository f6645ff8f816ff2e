/*
 * A RecyclerView adapter whose holders, binding and item count all come from a subclass through
 * createHolder, bindHolder and countItems. Each of those is passed this adapter, so it can reach
 * the item list through getItems. The adapter itself keeps only that list and an optional click
 * listener. After every bind it attaches a row click handler that reports the row's position at
 * the time of the tap.
 */
package com.app.nobrokerhood.utilities.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items whose holders are made and bound by an anonymous
 * subclass (createHolder/bindHolder/countItems); a click on a row goes to the ItemClickListener.
 */
public abstract class GenericRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<T> items;
    private ItemClickListener itemClickListener;

    public GenericRecyclerAdapter(List<T> items) {
        // A null list becomes an empty ArrayList, so getItems does not return null unless setItems
        // is later given null.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, GenericRecyclerAdapter<T> adapter, int viewType);

    public abstract void bindHolder(RecyclerView.ViewHolder holder, GenericRecyclerAdapter<T> adapter, int position);

    public abstract int countItems(GenericRecyclerAdapter<T> adapter);

    public List<T> getItems() {
        return items;
    }

    /**
     * The list is replaced without any notify call; the caller must notify the adapter for rows to
     * redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindHolder(holder, this, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is tapped, not captured at bind time, so a row
                // moved since binding reports where it is now. NO_POSITION, which a row pending
                // removal or update can report, is dropped.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the subclass, not from items, so it can differ from
        // getItems().size().
        return countItems(this);
    }
}
