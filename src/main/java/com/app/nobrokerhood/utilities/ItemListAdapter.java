/*
 * Generic RecyclerView adapter that is set up through its Builder. The caller supplies the item
 * list, a row layout, the ids of child views to wire up, and a ViewBinder that fills those views
 * for each position. Each ItemViewHolder looks up those ids once, registers itself as click and
 * long-click listener on each view, and passes clicks, with the adapter position, on to the
 * adapter's listeners. When a ViewTypeDelegate is present it takes over view types, holder
 * creation and binding, and the layout, ids and binder go unused. Builder.into attaches the
 * adapter to a RecyclerView.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Per-position hooks; when present, the adapter hands all three steps to it instead of
     * inflating layoutRes.
     */
    public interface ViewTypeDelegate {
        int getItemViewType(int position);
        RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);
        void bindViewHolder(RecyclerView.ViewHolder holder, int position);
    }

    private Context context;
    private List items = new ArrayList();
    /**
     * Ids must be set before the first holder is created, because each holder reads this list in
     * its constructor.
     */
    private List viewIds = new ArrayList();
    private ViewBinder binder;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private ViewTypeDelegate viewTypeDelegate;
    private int layoutRes;

    public ItemListAdapter(final Context context, final List items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (viewTypeDelegate != null) {
            return viewTypeDelegate.getItemViewType(position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (viewTypeDelegate != null) {
            viewTypeDelegate.bindViewHolder(holder, position);
        } else {
            ((ItemViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewTypeDelegate != null) {
            return viewTypeDelegate.createViewHolder(parent, viewType);
        }

        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private Map<Integer, View> viewsById;

        public ItemViewHolder(View view) {
            super(view);

            viewsById = new HashMap<>();
            for (Object viewId : viewIds) {
                // Each id must exist in the inflated layout; otherwise findViewById returns null
                // and the listener calls below throw.
                View v = view.findViewById((Integer) viewId);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);

                viewsById.put((Integer) viewId, v);
            }
        }

        public void bind(int position) {
            binder.bindViews(position, viewsById);
        }

        @Override
        public void onClick(View view) {
            // The view passed is the tapped child, so one listener can tell which id was tapped;
            // the position may be NO_POSITION while an update is pending.
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition(), ItemListAdapter.this);
            }
        }

        @Override
        public boolean onLongClick(View view) {

            if (longClickListener != null) {
                longClickListener.onItemLongClick(view, getAdapterPosition(), ItemListAdapter.this);
            }
            // Returns true even when no long-click listener is set, so a long press is always
            // consumed and does not turn into a normal click.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ItemListAdapter adapter);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position, ItemListAdapter adapter);
    }

    public final void setOnItemClickListener(final OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBinder(final ViewBinder binder) {
        this.binder = binder;
    }

    public final void setViewIds(final List viewIds) {
        this.viewIds = viewIds;
    }

    public interface ViewBinder {
        void bindViews(int position, Map<Integer, View> viewsById);
    }

    public static abstract class ScrollListener extends RecyclerView.OnScrollListener {
    }

    public static class DataObserver extends RecyclerView.AdapterDataObserver {
    }

    public static final class Builder {
        private ItemListAdapter adapter;
        private ScrollListener scrollListener;
        private DataObserver dataObserver;

        /**
         * Creates the adapter at once; each with-method changes it in place and returns the
         * builder for chaining.
         */
        public Builder(final Context context, final List items, final int layoutRes) {
            adapter = new ItemListAdapter(context, items, layoutRes);
        }



        public final Builder withClickListener(final OnItemClickListener clickListener) {
            adapter.setOnItemClickListener(clickListener);
            return this;
        }

        public final Builder withBinder(final ViewBinder binder) {
            adapter.setBinder(binder);
            return this;
        }

        /**
         * Boxes each int id into a new list that replaces any ids set earlier; a second call does
         * not merge with the first.
         */
        public final Builder withViewIds(final int... viewIds) {
            final List ids = new ArrayList();
            for (final int viewId : viewIds) {
                ids.add(viewId);
            }

            adapter.setViewIds(ids);
            return this;
        }

        public final void into(RecyclerView recyclerView) {
            recyclerView.setAdapter(adapter);

            if (scrollListener != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }

            if (dataObserver != null) {
                adapter.registerAdapterDataObserver(dataObserver);
            }
        }

    }
}
