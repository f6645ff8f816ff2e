/*
 * Opens a popup menu with Reschedule and Cancel entries when a visitor row's action control is
 * tapped, anchored at the holder's vehicle image. A VisitorMenuItemListener handles the chosen
 * entry and reads the adapter, holder, type and visitor stored here.
 */
package com.app.nobrokerhood.adapters;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.app.nobrokerhood.models.Visitor;

class VisitorActionClickListener implements View.OnClickListener {
    final VisitorListAdapter adapter;
    final VisitorListAdapter.UpcomingVisitorViewHolder holder;
    final String type;
    final Visitor visitor;

    VisitorActionClickListener(VisitorListAdapter listAdapter, VisitorListAdapter.UpcomingVisitorViewHolder viewHolder, String visitorType, Visitor item) {
        adapter = listAdapter;
        holder = viewHolder;
        type = visitorType;
        visitor = item;
    }

    @Override
    public void onClick(View view) {
        // The popup is stored on the adapter rather than in a local variable, so each tap replaces
        // the adapter's previous popup reference.
        adapter.popupMenu = new PopupMenu(holder.context, holder.vehicleImage);
        adapter.popupMenu.getMenu().add("Reschedule");
        adapter.popupMenu.getMenu().add("Cancel");
        adapter.popupMenu.setOnMenuItemClickListener(new VisitorMenuItemListener(this));
        adapter.popupMenu.show();
    }
}
