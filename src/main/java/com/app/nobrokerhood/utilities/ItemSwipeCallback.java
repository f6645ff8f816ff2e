/*
 * Handles ItemTouchHelper swipe and drag callbacks for chat message rows. A swipe is passed to the
 * supplied listener together with the row's adapter position. Selection, drawing and clearing are
 * handed to the default UI helper, applied to the row's whole item view. Every view-handling
 * method casts the holder to ChatActivity.ChatMessageViewHolder, so the callback only works on a
 * list whose holders are of that type; any other holder throws ClassCastException. The allowed
 * directions come from the constructor flags.
 */
package com.app.nobrokerhood.utilities;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.activities.ChatActivity;

public class ItemSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public interface OnItemSwipedListener{
        void onItemSwiped(RecyclerView.ViewHolder viewHolder,int direction,int pos);
    }
    private OnItemSwipedListener listener;
    public ItemSwipeCallback(int dragDirs, int swipeDirs,OnItemSwipedListener listener) {
        super(dragDirs, swipeDirs);
        this.listener=listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every move without touching the adapter's data; if dragDirs is 0, no drag starts
        // and this is never called.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when selection ends, and this guard skips that
        // case.
        if (viewHolder != null) {
            final View foregroundView = ((ChatActivity.ChatMessageViewHolder) viewHolder).itemView;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
       // The listener must be non-null. The position is read when the swipe completes and may be
       // NO_POSITION if the row is already being removed.
       listener.onItemSwiped(viewHolder,direction,viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = ((ChatActivity.ChatMessageViewHolder) viewHolder).itemView;
        getDefaultUIUtil().clearView(foregroundView);
    }
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((ChatActivity.ChatMessageViewHolder) viewHolder).itemView;
        // Shifts the whole item view by dX and dY through the default helper while it is swiped or
        // settling back.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((ChatActivity.ChatMessageViewHolder) viewHolder).itemView;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }
}
