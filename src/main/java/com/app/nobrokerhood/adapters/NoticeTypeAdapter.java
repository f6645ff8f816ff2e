/*
 * Shows notice type strings, one text row each. A tap on a row's main layout is passed to the
 * listener set through setListener, together with the row's string, the tapped view and the
 * holder's current adapter position. When no listener is set, taps do nothing.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.util.List;

public class NoticeTypeAdapter extends RecyclerView.Adapter<NoticeTypeAdapter.NoticeTypeViewHolder> {
    private Context context;
    private List<String> items;
    /**
     * This stays null until setListener is called. It can still be set after rows are bound,
     * because the click handler reads the field at tap time.
     */
    private ItemActionCallback<Object> listener;

    public NoticeTypeAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NoticeTypeViewHolder holder, int position) {
        try {
            // The string is captured at bind time, but the position is read only when the row is
            // clicked. getAdapterPosition returns NO_POSITION (-1) if the row is no longer in the
            // adapter.
            final String item = items.get(position);
            holder.noticeText.setText(items.get(position));
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemAction(item, view, holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            // If binding fails, the exception is logged and the row keeps whatever content it
            // already had.
            Logger.logException(e);
        }
    }

    @Override
    public NoticeTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice_type, parent, false);
        return new NoticeTypeViewHolder(view);
    }

    public void setListener(ItemActionCallback<Object> listener) {
        this.listener = listener;
    }

    public class NoticeTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView noticeText;
        private RelativeLayout mainView;

        public NoticeTypeViewHolder(View itemView) {
            super(itemView);
            noticeText = itemView.findViewById(R.id.textNoticeType);
            mainView = itemView.findViewById(R.id.rlMainView);
        }
    }
}
