/*
 * Shows a list of strings as tappable text rows. A tap passes the string, the tapped view and the
 * holder's adapter position to the ItemActionCallback registered through setListener.
 */
package com.app.nobrokerhood.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.util.List;

public class UpiAdapter extends RecyclerView.Adapter<UpiAdapter.UpiViewHolder> {
    private List<String> items;
    /**
     * Null until setListener is called, and taps before then do nothing.
     */
    private ItemActionCallback<Object> listener;
    public UpiAdapter(List<String> items){
        this.items = items;
    }

    @NonNull
    @Override
    public UpiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi,parent,false);
        return new UpiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UpiViewHolder holder, int position) {
        try {
            holder.upiText.setText(items.get(position));
            // The listener reads the item through the position captured at bind time, while the
            // position argument comes from getAdapterPosition() at click time; the two differ if
            // rows move without a rebind.
            holder.upiText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null check runs at click time, so a listener registered after binding
                    // still receives taps.
                    if(listener!=null){
                        listener.onItemAction(items.get(position),view,holder.getAdapterPosition());
                    }
                }
            });
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class UpiViewHolder extends RecyclerView.ViewHolder {
        TextView upiText;

        public UpiViewHolder(View v) {
            super(v);
            upiText = v.findViewById(R.id.text_upi_item);
        }
    }

    public void setListener(ItemActionCallback<Object> listener){
        this.listener = listener;
    }
}
