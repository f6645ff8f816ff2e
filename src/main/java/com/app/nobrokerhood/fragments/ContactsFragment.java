/*
 * Lists the contacts returned by a Contact loader in a vertical RecyclerView and reports a tapped
 * contact's first phone number and name to a registered listener. onViewCreated binds the list,
 * creates the loader with the host activity and loads once. Taps reach onItemAction through the
 * adapter, which gets this fragment as its callback.
 */
package com.app.nobrokerhood.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ContactAdapter;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements ItemActionCallback<Object> {

    private Contact contactLoader;
    private RecyclerView recyclerView;
    private ContactSelectionListener selectionListener;
    private ContactAdapter adapter;
    private List<Contact> contacts = new ArrayList<>();

    /**
     * Replaces the list with whatever getAll returns and rebuilds the adapter. A null or empty
     * result shows a toast instead of items, and any exception is logged and swallowed.
     */
    private void loadContacts() {
        try {
            contacts = contactLoader.getAll();
            setupRecyclerView();
            recyclerView.setVisibility(View.VISIBLE);
            if (contacts == null || contacts.size() == 0) {
                AppUtils.getInstance().showToast("No Contacts Visible", getActivity());
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // When getAll returned null, no adapter is created and the RecyclerView keeps whatever
        // adapter it already had.
        if (contacts != null) {
            adapter = new ContactAdapter(contacts, this);
            adapter.setCallback(this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.contactListRecyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_contact, container, false);
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        bindViews(itemView);
        contactLoader = new Contact(getActivity());
        loadContacts();
    }

    @Override
    public void onItemAction(Object item, View view, int position) {
        // Taps are ignored until setSelectionListener has been called. The item must be a Contact
        // or the cast throws. Contacts with no phone numbers are skipped, and only the first
        // number in the list is passed on.
        if (selectionListener != null) {
            Contact contact = (Contact) item;
            if (contact != null && contact.getPhoneList() != null && contact.getPhoneList().size() > 0) {
                selectionListener.onContactSelected(contact.getPhoneList().get(0), contact.getName());
            }
        }
    }

    /**
     * This can be called before or after the view exists, because the listener is read only when
     * an item is tapped.
     */
    public void setSelectionListener(ContactSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface ContactSelectionListener {
        void onContactSelected(String phoneNumber, String name);
    }
}
