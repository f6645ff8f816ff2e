/*
 * Shows a searchable list of gate-notification entries for one of three categories (CAB, DELIVERY
 * or OTHERS), taken from the "bundleTitleKey" Intent extra, and hands the picked entry onward.
 * onCreate loads the category's entries from the AppUtils singleton into the activity lists and
 * builds GateSearchAdapter over them, then setupSearchView wires the query box so a submitted
 * query filters the rows. A tapped row or the add button either starts NotifyGateOptionActivity
 * (OTHERS) or returns the entry as the result Intent, and in both cases this screen finishes. The
 * adapter's displayed list is the same List object as the activity's visibleItems, so filtering
 * changes both.
 */
package com.app.nobrokerhood.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.MyDailyHelpInviteModel;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the list, the search box, a back button and an add button, and reads an optional
 * preselected entry from the "ITEM" extra so its row can show a check mark.
 */
public class NotifyGateSearchActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private ListView listView;
    private ImageView backButton;
    private Button addOtherButton;
    private NotifyGateSearchActivity.GateSearchAdapter adapter;
    /**
     * Passed to the adapter as its displayed list, so it is cleared and refilled whenever the
     * adapter filters.
     */
    private List visibleItems = new ArrayList();
    /**
     * Full category list kept by the activity; the add button always takes its last element.
     */
    private List allItems = new ArrayList();
    private SearchView searchView;
    /**
     * Entry passed in under "ITEM", used only to mark the matching row when the screen opens.
     */
    private NotifyGateRemoteConfig selectedItem;
    private RelativeLayout errorLayout;

    /**
     * Sets the layout, loads entries for the requested category, creates the adapter and marks any
     * preselected row. Any exception during setup is logged through Logger and the remaining steps
     * are skipped, leaving the screen as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            superView = findViewById(android.R.id.content);
            setContentView(R.layout.activity_notify_gate_search);
            searchView = (SearchView) findViewById(R.id.searchView);
            RelativeLayout layoutHeader = (RelativeLayout) findViewById(R.id.relativeLayoutHeader);
            errorLayout = (RelativeLayout) findViewById(R.id.relativeLayoutError);
            addOtherButton = (Button) findViewById(R.id.buttonAddOther);
            listView = (ListView) findViewById(R.id.listView);
            backButton = (ImageView) findViewById(R.id.imageViewBack);
            backButton.setOnClickListener(this);
            addOtherButton.setOnClickListener(this);
            visibleItems.clear();
            Intent passedIntent = getIntent();
            // Only the exact strings "CAB", "DELIVERY" and "OTHERS" load data; any other value or
            // a missing extra leaves the adapter unset.
            if (passedIntent != null && passedIntent.hasExtra("bundleTitleKey")) {
                if (passedIntent.getStringExtra("bundleTitleKey").equals("CAB")) {
                    List<NotifyGateRemoteConfig> cabCompanies = AppUtils.getInstance().getCabCompanies();
                    visibleItems.addAll(cabCompanies);
                    allItems.addAll(cabCompanies);
                    // Cab and delivery adapters get the category "society". Because it is not
                    // "OTHERS", a pick from them is returned to the caller instead of opening the
                    // option screen.
                    adapter = new NotifyGateSearchActivity.GateSearchAdapter(visibleItems, NotifyGateSearchActivity.this, "society");
                    setupSearchView("CAB");
                } else if (passedIntent.getStringExtra("bundleTitleKey").equals("DELIVERY")) {
                    List<NotifyGateRemoteConfig> deliveryCompanies = AppUtils.getInstance().getDeliveryCompanies();
                    visibleItems.addAll(deliveryCompanies);
                    allItems.addAll(deliveryCompanies);
                    adapter = new NotifyGateSearchActivity.GateSearchAdapter(visibleItems, NotifyGateSearchActivity.this, "society");
                    setupSearchView("DELIVERY");
                } else if (passedIntent.getStringExtra("bundleTitleKey").equals("OTHERS")) {
                    List<MyDailyHelpInviteModel> dailyHelpList = AppUtils.getInstance().getDailyHelpList();
                    // Daily-help services are wrapped as NotifyGateRemoteConfig objects, so all
                    // three categories share one row model.
                    for (MyDailyHelpInviteModel service : dailyHelpList) visibleItems.add(new NotifyGateRemoteConfig("Others", service.getTypeId(), service.getDisplay_name(), ""));
                    allItems.addAll(visibleItems);
                    adapter = new NotifyGateSearchActivity.GateSearchAdapter(visibleItems, NotifyGateSearchActivity.this, "OTHERS");
                    setupSearchView("OTHERS");
                }
            }
            listView.setAdapter(adapter);
            // The preselected entry is optional; when absent, no row shows a check.
            selectedItem = passedIntent.getParcelableExtra("ITEM");

            if (selectedItem != null) {
                // Only an id that matches a loaded entry is stored, so an unknown id leaves
                // selectedId at its initial empty string. Duplicate matches set the same value
                // again.
                for (int j = 0; j < visibleItems.size(); j++) {
                    if (((NotifyGateRemoteConfig) visibleItems.get(j)).getId().equals(selectedItem.getId())) {
                        adapter.selectedId = selectedItem.getId();
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // With no entries, the error layout replaces the list so the screen is not left blank.
            if (visibleItems.isEmpty()) {
                errorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The parameter holds the category string and picks the query hint and the add button label.
     * The rest of the method restyles the SearchView's inner text, close and search-icon views,
     * looked up by their ids.
     */
    private void setupSearchView(String cab) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Filtering runs only on submit. The query is trimmed first, so " clean " and
                // "clean" give the same rows.
                adapter.filterItems(query.toString().trim());
                listView.invalidate();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false leaves typing to the SearchView's default handling, so the list
                // does not change while the user types.
                return false;
            }
        });
        // Only CAB and DELIVERY relabel the add button. OTHERS keeps the label from the layout,
        // and an unmatched string changes neither.
        switch (cab) {
            case "CAB":
                searchView.setQueryHint("Enter Cab Name");
                addOtherButton.setText("Add New Company");

                break;
            case "OTHERS":
                searchView.setQueryHint("Enter Service Name");
                break;
            case "DELIVERY":
                searchView.setQueryHint("Enter Delivery Name");
                addOtherButton.setText("Add New Company");
                break;
        }
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.com_facebook_device_auth_text));
        searchEditText.setTextColor(getResources().getColor(R.color.text_color));
        searchEditText.setTextAppearance(this, R.style.roboto_medium_default);
        ImageView cancelIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        cancelIcon.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color), PorterDuff.Mode.MULTIPLY);
        ImageView searchBtn = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchBtn.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color));
        // Re-add the search icon so it sits at the end of the search bar
        ViewGroup linearLayoutSearchView = (ViewGroup) searchBtn.getParent();
        linearLayoutSearchView.removeView(searchBtn);
        // addView with no index appends the icon as the last child of its parent.
        linearLayoutSearchView.addView(searchBtn);

    }

    /**
     * The back icon closes the screen. The add button acts on the last entry of the full list, not
     * on the filtered rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.buttonAddOther:
                // With no entries there is nothing to pick, so the button does nothing.
                if (allItems.isEmpty()) {
                    break;
                }
                adapter.setSelectedId(((NotifyGateRemoteConfig) allItems.get(allItems.size() - 1)).getId());
                // Mirrors the row-click branches: OTHERS opens the option screen with the entry,
                // while other categories return it.
                if (adapter.category.equals("OTHERS")) {
                    NotifyGateRemoteConfig item = (NotifyGateRemoteConfig) allItems.get(allItems.size() - 1);
                    Intent intent = new Intent(NotifyGateSearchActivity.this, NotifyGateOptionActivity.class);
                    intent.putExtra("bundleTitleKey", "others");
                    intent.putExtra("ITEM", item);
                    startActivity(intent);
                    finish();
                } else {
                    NotifyGateRemoteConfig item = (NotifyGateRemoteConfig) allItems.get(allItems.size() - 1);
                    Intent intent = new Intent();
                    intent.putExtra("bundleTitleKey", item);
                    // The entry travels in the result data under "bundleTitleKey" with the code
                    // RESULT_CANCELED, so a caller must read the data Intent rather than rely on
                    // RESULT_OK.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Inner adapter that shares state with the activity: its displayed list is the activity's
     * visibleItems, it toggles the activity's error layout and list view, and row clicks start
     * activities or finish this one.
     */
    public class GateSearchAdapter extends BaseAdapter {
        private String iconBaseUrl;

        /**
         * Rebuilds the displayed rows as the entries whose display name contains the query,
         * ignoring case, then shows the error layout when nothing matches. Example: query "Clean"
         * becomes "clean" and matches "Home Cleaning". An empty query matches every entry, because
         * every string contains "", so all rows come back.
         */
        public void filterItems(String searchQuery) {
            searchQuery = searchQuery.toLowerCase(Locale.getDefault());
            // Clearing this list also empties the activity's visibleItems, since both names refer
            // to the same object.
            filteredItems.clear();

            // This reads the adapter's own snapshot, which shadows the activity's field of the
            // same name. Filtered-out rows can return because clearing the displayed list does not
            // touch this copy.
            for (Object item : allItems) {
                if (item instanceof NotifyGateRemoteConfig && ((NotifyGateRemoteConfig) item).getDisplayName().toLowerCase().contains(searchQuery)) {
                    filteredItems.add(item);
                }
            }
            if (allItems.isEmpty()) {
                filteredItems.addAll(allItems);
            }
            if (filteredItems.isEmpty()) {
                errorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        /**
         * The constructor replaces this initial list with the list it is given.
         */
        public List filteredItems = new ArrayList();
        /**
         * Copy taken at construction and never changed afterwards; it is the source for every
         * filter pass.
         */
        private List allItems = new ArrayList();
        /**
         * Id of the row that shows the check icon; the empty string marks no row.
         */
        public String selectedId = "";

        public void setSelectedId(String id) {
            selectedId = id;
        }

        public Context context;
        public String category;

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        /**
         * Returns the position itself, not the entry; row code reads filteredItems directly
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag and binds the title, icon, click action
         * and check mark for the entry at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotifyGateSearchActivity.GateSearchAdapter.ViewHolder holder = null;
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.notify_gate_search_list_item_layout, null);
                holder = new NotifyGateSearchActivity.GateSearchAdapter.ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.textView);
                holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageViewCheck);
                holder.iconView = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                convertView.setTag(holder);
            } else {
                holder = (NotifyGateSearchActivity.GateSearchAdapter.ViewHolder) convertView.getTag();
            }
            // The logo base URL is fetched once per adapter and then reused for every row.
            if (iconBaseUrl == null) {
                iconBaseUrl = AppUtils.getInstance().getLogoBaseUrl();
            }
            if (filteredItems.get(position) instanceof NotifyGateRemoteConfig) {
                holder.titleView.setText(((NotifyGateRemoteConfig) filteredItems.get(position)).getDisplayName());
                // The icon URL is the base URL followed by the icon name; a null name falls back
                // to the bundled "others" drawable.
                if (((NotifyGateRemoteConfig) filteredItems.get(position)).getIconName() != null) {
                    Glide.with(this.context).load(iconBaseUrl + ((NotifyGateRemoteConfig) filteredItems.get(position)).getIconName()).into(holder.iconView);

                } else {
                    Glide.with(this.context).load(R.drawable.others).into(holder.iconView);
                }
            }
            // The listener is set again on every bind, so a recycled row acts on its current
            // position, not the one it first showed.
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category.equals("OTHERS")) {
                        NotifyGateRemoteConfig item = (NotifyGateRemoteConfig) filteredItems.get(position);
                        Intent intent = new Intent(NotifyGateSearchActivity.this, NotifyGateOptionActivity.class);
                        intent.putExtra("bundleTitleKey", "others");
                        intent.putExtra("ITEM", item);
                        startActivity(intent);
                        finish();
                    } else {
                        NotifyGateRemoteConfig item = (NotifyGateRemoteConfig) filteredItems.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("bundleTitleKey", item);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }


                }

            });
            // Visibility is set in both branches so a recycled row does not keep the check mark
            // from a previous entry.
            if (selectedId.equals(((NotifyGateRemoteConfig) filteredItems.get(position)).getId())) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Keeps the caller's list as the displayed list, without copying it, and copies its
         * current contents into allItems as the fixed filter source.
         */
        private GateSearchAdapter(List data, Context context, String category) {
            this.filteredItems = data;
            this.context = context;
            this.category = category;
            allItems.addAll(data);

        }

        /**
         * Caches the row's child views so a recycled row skips findViewById.
         */
        public class ViewHolder {
            TextView titleView;
            RelativeLayout containerLayout;
            ImageView checkIcon;
            ImageView iconView;

        }

    }
}
