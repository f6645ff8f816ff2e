/*
 * Reacts to the Reschedule and Cancel entries of a visitor row's popup menu. Cancel opens a
 * confirmation dialog whose OK handler cancels the invite. Reschedule maps the visitor type string
 * to a kind number and reopens the matching invite screen, filled in with the visitor's id, times
 * and details. Cab, delivery and service-style kinds go through NotifyGateOptionActivity with
 * request code 300, while a guest gets an InviteGuestFragment shown by the host activity. All data
 * is read from the VisitorActionClickListener passed in.
 */
package com.app.nobrokerhood.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.fragments.InviteGuestFragment;
import com.app.nobrokerhood.models.Contact;

import java.util.ArrayList;

class VisitorMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final VisitorActionClickListener outer;

    VisitorMenuItemListener(VisitorActionClickListener listener) {
        outer = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // 65535 is the char form of -1 and marks a title that matched neither entry.
        char menuAction = 65535;
        String title = menuItem.getTitle().toString();
        int hashCode = title.hashCode();
        // A title sets an action only when it passes both the hash comparison and the exact equals
        // check, so "Reschedule" gives 0, "Cancel" gives 1, and any other title keeps 65535.
        if (hashCode != -1796433430) {
            if (hashCode == 2011110042 && title.equals("Cancel")) {
                menuAction = 1;
            }
        } else if (title.equals("Reschedule")) {
            menuAction = 0;
        }
        // The condition reduces to menuAction == 1. For Reschedule (0) the inner test is true and
        // the negation is false. For Cancel (1) both parts are false, so the negation is true. For
        // 65535 the part 65535 != 1 is true, so the dialog does not open.
        if (!(menuAction == 0 || menuAction != 1)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(outer.holder.context);
            builder.setMessage("This will cancel the Invitation.");
            builder.setPositiveButton("OK", new CancelMenuConfirmListener(this));
            builder.setNegativeButton("Cancel", new DismissDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new CancelMenuDialogShowListener(this, dialog));
            dialog.show();
        }
        if (menuAction == 0) {
            // Stays 65535 when the type matches none of the listed strings. That value reaches the
            // default branch, matches no inner case, and the reschedule does nothing.
            char visitorKind = 65535;
            switch (outer.type) {
                case "BEAUTY":
                    visitorKind = '\b';
                    break;
                case "CARPENTER":
                    visitorKind = 6;
                    break;
                case "CAB":
                    visitorKind = 0;
                    break;
                case "DELIVERY":
                    visitorKind = 1;
                    break;
                case "ELECTRICIAN":
                    visitorKind = 5;
                    break;
                // GARDENER and SERVICES share kind 3, and '\b' below is char 8, the kind for
                // BEAUTY.
                case "GARDENER":
                    visitorKind = 3;
                    break;
                case "GUEST":
                    visitorKind = 2;
                    break;
                case "OTHER":
                    visitorKind = 7;
                    break;
                case "PLUMBER":
                    visitorKind = 4;
                    break;
                case "SERVICES":
                    visitorKind = 3;
                    break;
            }
            // Kind 0 is cab, 1 is delivery and 2 is guest. Kinds 3 to 8 all take the shared
            // "others" path in the default branch.
            switch (visitorKind) {
                case 0:
                    Intent intent = new Intent(outer.holder.context, NotifyGateOptionActivity.class);
                    intent.putExtra("bundleTitleKey", "cab");
                    intent.putExtra("flag", true);
                    intent.putExtra("id", outer.visitor.getId());
                    intent.putExtra("cab_number", outer.visitor.getVehicleNo());
                    intent.putExtra("selected_cab", outer.visitor.getVisitorName());
                    intent.putExtra("cab_in_time", outer.visitor.getExpectedInTime());
                    intent.putExtra("cab_out_time", outer.visitor.getExpectedOutTime());
                    // Both times are formatted with the same pattern and joined with " - " into
                    // one range string. The raw in and out times are also sent as separate extras.
                    String cabInTime = outer.adapter.formatTime(outer.visitor.getExpectedInTime(), "hh:mma");
                    intent.putExtra("cab_time", cabInTime + " - " + outer.adapter.formatTime(outer.visitor.getExpectedOutTime(), "hh:mma"));
                    ((VisitorsActivity) outer.adapter.fragment.getActivity()).startActivityForResult(intent, 300);
                    break;
                case 1:
                    Intent deliveryIntent = new Intent(outer.holder.context, NotifyGateOptionActivity.class);
                    deliveryIntent.putExtra("bundleTitleKey", "delivery");
                    deliveryIntent.putExtra("flag", true);
                    deliveryIntent.putExtra("id", outer.visitor.getId());
                    deliveryIntent.putExtra("delivery_in_time", outer.visitor.getExpectedInTime());
                    deliveryIntent.putExtra("delivery_out_time", outer.visitor.getExpectedOutTime());
                    String deliveryInTime = outer.adapter.formatTime(outer.visitor.getExpectedInTime(), "hh:mma");
                    deliveryIntent.putExtra("delivery_time", deliveryInTime + " - " + outer.adapter.formatTime(outer.visitor.getExpectedOutTime(), "hh:mma"));
                    deliveryIntent.putExtra("selected_delivery", outer.visitor.getCompany());
                    deliveryIntent.putExtra("delivery_pickup_courier", outer.visitor.isPickup());
                    // The nested visitor and its phone may each be null. Either case sends an
                    // empty string, so the phone extra is always present.
                    if (outer.visitor.getVisitor() != null) {
                        deliveryIntent.putExtra("delivery_phone_number", outer.visitor.getVisitor().getPhone() != null ? outer.visitor.getVisitor().getPhone() : "");
                    } else {
                        deliveryIntent.putExtra("delivery_phone_number", "");
                    }
                    deliveryIntent.putExtra("delivery_phone_name", outer.visitor.getVisitorName());
                    ((VisitorsActivity) outer.adapter.fragment.getActivity()).startActivityForResult(deliveryIntent, 300);
                    break;
                case 2:
                    // A guest does not start an activity. A Contact built from the visitor's name
                    // and phone is stored on the host activity, and the invite fragment gets the
                    // id and times through its Bundle.
                    Contact contact = new Contact();
                    contact.setName(outer.visitor.getVisitorName());
                    ArrayList<String> phoneList = new ArrayList<>();
                    phoneList.add(outer.visitor.getVisitor().getPhone());
                    contact.setPhoneList(phoneList);
                    ((VisitorsActivity) outer.adapter.fragment.getActivity()).selectedContact = contact;
                    InviteGuestFragment inviteFragment = new InviteGuestFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", outer.visitor.getId());
                    // Unlike the intent paths, this key carries a boolean here.
                    bundle.putBoolean("bundleTitleKey", true);
                    bundle.putLong("guest_in_time", outer.visitor.getExpectedInTime());
                    bundle.putLong("guest_out_time", outer.visitor.getExpectedOutTime());
                    inviteFragment.setArguments(bundle);
                    ((VisitorsActivity) outer.adapter.fragment.getActivity()).showInviteGuestFragment(inviteFragment);
                    break;
                default:
                    switch (visitorKind) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case '\b':
                            Intent othersIntent = new Intent(outer.holder.context, NotifyGateOptionActivity.class);
                            othersIntent.putExtra("bundleTitleKey", "others");
                            othersIntent.putExtra("flag", true);
                            // others_name carries the visitor type, while bundle_company and
                            // user_name both carry the visitor name.
                            othersIntent.putExtra("others_name", outer.visitor.getVisitorType());
                            othersIntent.putExtra("id", outer.visitor.getId());
                            othersIntent.putExtra("others_in_time", outer.visitor.getExpectedInTime());
                            othersIntent.putExtra("others_out_time", outer.visitor.getExpectedOutTime());
                            String othersInTime = outer.adapter.formatTime(outer.visitor.getExpectedInTime(), "hh:mma");
                            othersIntent.putExtra("others_time", othersInTime + " - " + outer.adapter.formatTime(outer.visitor.getExpectedOutTime(), "hh:mma"));
                            othersIntent.putExtra("bundle_company", outer.visitor.getVisitorName());
                            othersIntent.putExtra("phone", outer.visitor.getVisitor().getPhone());
                            othersIntent.putExtra("user_name", outer.visitor.getVisitorName());
                            ((VisitorsActivity) outer.adapter.fragment.getActivity()).startActivityForResult(othersIntent, 300);
                            break;
                    }
            }
        }
        // Every click returns true and counts as handled, including titles that matched nothing.
        return true;
    }
}
