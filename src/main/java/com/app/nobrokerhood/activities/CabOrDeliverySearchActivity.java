/*
 * Filters the cab or delivery companies from AppUtils by the typed text and returns the tapped
 * one. Each edit rebuilds two lists in the same order: the adapter rows (display names) and the
 * shown list (the company objects). A row position therefore indexes the right company when the
 * result is built.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Cab;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Company search for NotifyGateGuestActivity's "Add more": lists the cab or delivery companies
 * (by "bundleTitleKey"), filtered by the typed text; the chosen one goes back as the Parcelable
 * "cab" with RESULT_OK.
 */
public class CabOrDeliverySearchActivity extends AppCompatActivity {
    /**
     * Kept one-for-one with the adapter rows; the click handler maps a row position back to its
     * company through this list.
     */
    private final List<NotifyGateRemoteConfig> shown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cab_or_delivery_search);
        String type = getIntent().getStringExtra("bundleTitleKey");
        // Any value other than "cab" (any case) gets the delivery list, and so does a missing
        // extra.
        final List<NotifyGateRemoteConfig> companies = "cab".equalsIgnoreCase(type)
                ? AppUtils.getInstance().getCabCompanies() : AppUtils.getInstance().getDeliveryCompanies();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        TextWatcher filter = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.clear();
                adapter.clear();
                for (NotifyGateRemoteConfig company : companies) {
                    // The match is a case-insensitive substring of the trimmed query, so an empty
                    // query lists every company that has a name. For example, " ub " matches
                    // "Uber". Companies with a null display name never appear.
                    if (company.getDisplayName() != null && company.getDisplayName().toLowerCase().contains(s.toString().trim().toLowerCase())) {
                        shown.add(company);
                        adapter.add(company.getDisplayName());
                    }
                }
            }
        };
        EditText search = findViewById(R.id.search_edit_text);
        search.addTextChangedListener(filter);
        // Runs the filter once by hand with the current text; without this call the list would
        // stay empty until the first keystroke.
        filter.afterTextChanged(search.getText());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            NotifyGateRemoteConfig company = shown.get(position);
            // Only the id and display name travel back, wrapped in a Cab.
            setResult(RESULT_OK, new Intent().putExtra("cab", new Cab(company.getId(), company.getDisplayName())));
            finish();
        });
    }
}
