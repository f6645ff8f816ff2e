/*
 * Lists popup choices as single text rows and passes a click on a row's text to the listener from
 * setListener. The listener gets the row's string, the clicked view and the holder's current
 * adapter position. If no listener is set, clicks are ignored.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.util.List;

public class PopUpAdapter extends RecyclerView.Adapter<PopUpAdapter.PopUpViewHolder> {
    private List<String> items;
    private Context context;
    /**
     * This is read inside the click handler, so a listener set after binding still receives
     * clicks.
     */
    private ItemActionCallback<Object> listener;

    public PopUpAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PopUpViewHolder holder, int position) {
        final String item = items.get(position);
        try {
            holder.textView.setText(item);
            // The click handler sits on the text view itself, so only taps that land on the text
            // are reported.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is looked up at click time, so it follows later moves of
                        // the row. It is -1 if the row has been removed.
                        listener.onItemAction(item, view, holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            // A failure while binding is logged and not rethrown, so the list keeps drawing the
            // other rows.
            Logger.logException(e);
        }
    }

    @Override
    public PopUpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_pop_up, parent, false);
        return new PopUpViewHolder(itemView);
    }

    public void setListener(ItemActionCallback<Object> listener) {
        this.listener = listener;
    }

    public class PopUpViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public PopUpViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_pop_up_item);
        }
    }
}
