/*
 * Shows a flat's tenant list in one list with two row kinds. Contact items become contact rows
 * (view type 0), and any other item becomes an "add tenants" row (view type 1). Row actions go
 * through the Helper: the add row calls loadView, and the hidden edit button calls doCall. Delete,
 * details and camera taps cast helper.getFragmentInstance() to AddTenantFragment and call
 * removeTenant or showPhotoDialog on it. The messaging icon opens a conversation in an external
 * app through an explicit intent when that app's package is installed, and shows a toast
 * otherwise.
 */
package com.app.nobrokerhood.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.AddTenantFragment;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.Helper;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives every row action. getFragmentInstance must return an AddTenantFragment for delete,
     * details and camera taps, since those casts are unchecked.
     */
    private Helper helper;
    /**
     * Raw list that mixes Contact objects with other items. The constructor replaces this initial
     * empty list with the caller's list object itself.
     */
    public List items = new ArrayList();

    /**
     * Holds the label and the whole row view, which is the tap target for adding a tenant.
     */
    public class AddTenantViewHolder extends RecyclerView.ViewHolder {
        private TextView addTextView;
        private View rootView;

        public AddTenantViewHolder(View view) {
            super(view);
            view.getContext();
            this.rootView = view;
            this.addTextView = (TextView) view.findViewById(R.id.add_text_view);
        }
    }

    /**
     * Views for one tenant row. context is kept to build the rounded background drawable during
     * binding.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private Button deleteButton;
        private Button editButton;
        private ImageView cameraIcon;
        private RelativeLayout buttonsLayout;
        private TextView familyText;
        private ImageView detailsIcon;
        private TextView nameText;

        private TextView numberText;

        private ImageView whatsappIcon;

        public ContactViewHolder(View view) {
            super(view);
            this.context = view.getContext();
            this.editButton = (Button) view.findViewById(R.id.button1);
            this.deleteButton = (Button) view.findViewById(R.id.buttonDelete);
            this.nameText = (TextView) view.findViewById(R.id.nameTextView);
            this.numberText = (TextView) view.findViewById(R.id.numberTextView);
            this.editButton = (Button) view.findViewById(R.id.button1);
            this.whatsappIcon = (ImageView) view.findViewById(R.id.imageViewWhatsapp);
            this.cameraIcon = (ImageView) view.findViewById(R.id.imageViewCamera);
            this.familyText = (TextView) view.findViewById(R.id.familyTextView);
            this.buttonsLayout = (RelativeLayout) view.findViewById(R.id.buttonsRelativeLayout);
            this.detailsIcon = (ImageView) view.findViewById(R.id.deatils_image);
        }
    }

    public ContactListAdapter2(List items, Helper helper) {
        this.items = items;
        this.helper = helper;
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Any item that is not a Contact, null included, maps to 1, so only view types 0 and 1 exist.
     */
    public int getItemViewType(int position) {
        if (this.items.get(position) instanceof Contact) {
            return 0;
        }
        return 1;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // getItemViewType yields only 0 or 1, so one branch always runs and the holder returned is
        // not null.
        if (viewType != 0) {
            if (viewType == 1) {
                itemView = inflater.inflate(R.layout.add_new_item, viewGroup, false);
                viewHolder = new AddTenantViewHolder(itemView);
            }
        } else {
            itemView = inflater.inflate(R.layout.tenant_list_item_layout, viewGroup, false);
            viewHolder = new ContactViewHolder(itemView);
        }

        return viewHolder;
    }

    private void bindAddTenant(AddTenantViewHolder addTenantViewHolder, int position) {
        // The label is fixed; the item at this position is not read.
        addTenantViewHolder.addTextView.setText("Add Tenants To Flat");
        addTenantViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ContactListAdapter2.this.helper.loadView();
            }
        });
    }

    private void bindContact(final ContactViewHolder contactViewHolder, final int position) {
        // Name and number are set only for Contact items. The number is the first entry of
        // getPhoneList(), so an empty phone list throws on get(0).
        if (this.items.get(position) instanceof Contact) {
            contactViewHolder.nameText.setText(((Contact) this.items.get(position)).getName());
            contactViewHolder.numberText.setText(AppUtils.getInstance().formatPhoneNumber(((Contact) this.items.get(position)).getPhoneList().get(0)));
        }
        // The family label gets a rounded background in the tenant colour on every bind.
        contactViewHolder.familyText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(contactViewHolder.context, R.color.tenant));
        // The handler uses the position captured when the row was bound. It passes that index and
        // the item's getTimeAgo() value to removeTenant.
        contactViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddTenantFragment fragmentInstance = (AddTenantFragment) ContactListAdapter2.this.helper.getFragmentInstance();
                fragmentInstance.removeTenant(position, ((Contact) ContactListAdapter2.this.items.get(position)).getTimeAgo());
            }
        });
        // The edit button is hidden on every row, so its call handler below runs only if something
        // makes the button visible again.
        contactViewHolder.editButton.setVisibility(View.GONE);
        contactViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ContactListAdapter2.this.items.get(position) instanceof Contact) {
                    ContactListAdapter2.this.helper.doCall(((Contact) ContactListAdapter2.this.items.get(position)).getPhoneList().get(0));
                }
            }
        });
        // findViewById returns null when the layout has no view with that id, so detailsIcon and
        // buttonsLayout are null-checked before use.
        if (contactViewHolder.detailsIcon != null) {
            contactViewHolder.detailsIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.e("tag", "tag");
                    // Unlike the delete handler, this one first checks the list and the item, so
                    // it acts only on a non-null Contact. It then makes the same removeTenant
                    // call.
                    if (!(ContactListAdapter2.this.items == null || ContactListAdapter2.this.items.get(position) == null || !(ContactListAdapter2.this.items.get(position) instanceof Contact))) {
                        AddTenantFragment fragmentInstance = (AddTenantFragment) ContactListAdapter2.this.helper.getFragmentInstance();
                        fragmentInstance.removeTenant(position, ((Contact) ContactListAdapter2.this.items.get(position)).getTimeAgo());
                    }
                }
            });
        }
        if (contactViewHolder.buttonsLayout != null) {
            contactViewHolder.buttonsLayout.setVisibility(View.GONE);
        }
        contactViewHolder.whatsappIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The number here is the contact's first phone.
                String phoneNumber = PhoneNumberUtils.stripSeparators(((Contact) ContactListAdapter2.this.items.get(position)).getPhoneList().get(0));
                // stripSeparators drops formatting, so "12-345 6789" becomes "123456789". When the
                // package is installed, an explicit MAIN intent opens its conversation screen,
                // with the number in the "jid" extra and a preset text.
                if (AppUtils.isPackageInstalled(ContactListAdapter2.this.helper.getActivityInstance(), "com.whatsapp")) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    intent.putExtra("jid", phoneNumber + "@s.whatsapp.net");
                    intent.putExtra("android.intent.extra.TEXT", "hello");
                    contactViewHolder.whatsappIcon.getContext().startActivity(intent);
                    // Returns so the not-installed toast below runs only when the package check
                    // fails.
                    return;
                }
                AppUtils.getInstance().showToast("Whatsapp in not installed.", contactViewHolder.whatsappIcon.getContext());
            }
        });
        // The photo dialog is opened by the fragment, not by this adapter.
        contactViewHolder.cameraIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((AddTenantFragment) ContactListAdapter2.this.helper.getFragmentInstance()).showPhotoDialog();
            }
        });
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, which matches getItemViewType for this
        // position. Each cast targets the holder class onCreateViewHolder created for that type.
        int itemViewType = holder.getItemViewType();
        if (itemViewType != 0) {
            if (itemViewType == 1) {
                bindAddTenant((AddTenantViewHolder) holder, position);
            }
        } else {
            bindContact((ContactViewHolder) holder, position);
        }
    }
}
