/*
 * Lets the user pick one issue area and returns it to the caller. loadIssueAreas takes the list
 * from the "issue_area_list" extra and, for a society that is not commercial and has a named
 * apartment, puts the apartment itself first. showIssueAreas builds a fresh adapter for whatever
 * list it gets, the full one or a filtered one. Typing narrows the list by name prefix, and
 * tapping an item sends it back with RESULT_OK under "selected_area_location" and finishes.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.IssueArea;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.recycler.GenericRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class issueAreaActivity extends DoorBaseActivity implements View.OnClickListener {

    private TextView notFoundView, titleView;
    private RecyclerView issueCategoryRecycler;
    private ImageView backButton, searchIconView, clearSearchButton;
    private EditText searchInput;
    private View toolbarView;
    private GenericRecyclerAdapter<IssueArea> issueAreaAdapter;
    /**
     * The full, unfiltered list; filtering builds new lists and leaves this one as it is.
     */
    private List<IssueArea> issueAreas = new ArrayList<>();

    /**
     * A new adapter is built on every call; the click handler looks up the tapped position in the
     * current adapter's items, so positions refer to the list on screen.
     */
    private void showIssueAreas(List<IssueArea> issueAreas) {
        issueAreaAdapter = new GenericRecyclerAdapter<IssueArea>(issueAreas) {
            @Override
            public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
            }

            @Override
            public int countItems(GenericRecyclerAdapter<IssueArea> adapter) {
                // Counts the list given to this call, the same list setItems hands to the adapter
                // below, so the count and the lookups agree.
                return issueAreas.size();
            }

            @Override
            public void bindHolder(RecyclerView.ViewHolder holder, GenericRecyclerAdapter<IssueArea> adapter, int position) {
                ((IssueCategoryViewHolder) holder).bind(position);
            }

            @Override
            public RecyclerView.ViewHolder createHolder(ViewGroup parent, GenericRecyclerAdapter<IssueArea> adapter, int viewType) {
                return new IssueCategoryViewHolder(getLayoutInflater().inflate(R.layout.item_issue_category_layout, parent, false));
            }
        };

        issueCategoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        issueAreaAdapter.setItems(issueAreas);
        issueAreaAdapter.setOnItemClickListener(new GenericRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppUtils.getInstance().hideKeyboard(searchInput.getContext());
                IssueArea issueArea = issueAreaAdapter.getItems().get(position);
                Intent intent = new Intent();
                intent.putExtra("selected_area_location", issueArea);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        issueCategoryRecycler.setAdapter(issueAreaAdapter);

    }


    private void hideSearch() {
        // Clearing the text below fires the watcher's empty branch, which restores the full list
        // and hides the not-found message.
        AppUtils.getInstance().hideKeyboard(searchInput.getContext());
        searchInput.setVisibility(View.GONE);
        clearSearchButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        searchIconView.setVisibility(View.VISIBLE);
        searchInput.setText("");
        searchInput.clearFocus();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        searchIconView.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
    }

    private void bindViews() {
        toolbarView = findViewById(R.id.toolbar);
        titleView = toolbarView.findViewById(R.id.textViewTitle);
        backButton = toolbarView.findViewById(R.id.imageViewBack);
        issueCategoryRecycler = findViewById(R.id.issueCategoryRecyleView);
        searchIconView = findViewById(R.id.ivSearch);
        clearSearchButton = findViewById(R.id.clearSearchBtn);
        searchInput = findViewById(R.id.searchInput);
        notFoundView = findViewById(R.id.tvNotFound);
        notFoundView.setVisibility(View.GONE);
    }

    private void loadIssueAreas() {
        issueAreas.clear();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("issue_area_list")) {
            // When the extra is present it replaces the list object; without it the list holds at
            // most the apartment entry.
            issueAreas = intent.getParcelableArrayListExtra("issue_area_list");
        }
        Apartment apartmentDetail = AppUtils.getInstance().getSelectedApartment();
        Logger.verbose("complaint_list", "Apartment Name" + apartmentDetail.getName());
        // The apartment entry gets type "APARTMENT" and the apartment's id and name, and it goes
        // in at index 0 so it heads the list.
        if (!TextUtils.isEmpty(apartmentDetail.getName()) && !(AppUtils.isCurrentSocietyCommercial())) {
            IssueArea societyEntity = new IssueArea();
            societyEntity.setAreaType("APARTMENT");
            societyEntity.setId(apartmentDetail.getId());
            societyEntity.setName(apartmentDetail.getName());
            issueAreas.add(0, societyEntity);
        }
        titleView.setText(R.string.title_select_issue_area);
        backButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
        showIssueAreas(issueAreas);
    }

    private void showSearch() {
        titleView.setVisibility(View.GONE);
        searchIconView.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        Animation slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        searchInput.setAnimation(slideInLeft);
        clearSearchButton.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        searchInput.setCursorVisible(true);
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                if (searchInput.getVisibility() == View.VISIBLE) {
                    hideSearch();
                } else {
                    finish();
                }
                break;
            case R.id.ivSearch:
                showSearch();
                break;
            case R.id.clearSearchBtn:
                // Empty text restores the full list, as in hideSearch, but the search field stays
                // open.
                searchInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_category);

        // bindViews has to run first: loadIssueAreas writes to titleView and backButton, and
        // setListeners needs every button.
        bindViews();
        loadIssueAreas();
        setListeners();
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final List<IssueArea> matchesIssueAreas = new ArrayList<>();

                matchesIssueAreas.clear();
                int startPos = 0;
                int length = s.length();
                Logger.verbose("filter_issue", "Typed::" + s);
                // Example: typed "bl" against "Block A": the name is upper-cased to "BLOCK A" and
                // cut to its first two letters, "BL", which contains "BL", so it matches. "lock"
                // does not match, because "BLOC" does not contain "LOCK". Text longer than a name
                // is cut to the whole name, which is shorter and so never contains it.
                if (s != null && length > 0) {
                    for (int i = 0; i < issueAreas.size(); i++) {
                        String issueItem = issueAreas.get(i).getName();
                        String itm = issueItem.toUpperCase();
                        int len = length;
                        if (len > issueItem.length()) {
                            len = issueItem.length();
                        }
                        String ss = s.toString();
                        // only the leading part of the name, as long as the typed text, is matched
                        String subString = itm.substring(startPos, len);
                        if (subString.contains(ss.toUpperCase())) {
                            Logger.verbose("filter_issue", "Match::" + s);
                            matchesIssueAreas.add(issueAreas.get(i));
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no matches the not-found message shows, and an empty adapter is
                            // still set.
                            if (matchesIssueAreas.size() == 0) {
                                notFoundView.setVisibility(View.VISIBLE);
                                Logger.verbose("filter_issue", "notify filter visible::");
                            } else {
                                notFoundView.setVisibility(View.GONE);
                                Logger.verbose("filter_issue", "notify filter visible::");
                            }
                            showIssueAreas(matchesIssueAreas);
                        }
                    });

                } else {
                    // Empty text brings back the full list and hides the not-found message.
                    issueCategoryRecycler.setVisibility(View.VISIBLE);
                    notFoundView.setVisibility(View.GONE);
                    showIssueAreas(issueAreas);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    class IssueCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public IssueCategoryViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.issueCategorytxt);
        }

        /**
         * Reads from the issueAreaAdapter field, the adapter built most recently, which holds the
         * list now on screen.
         */
        public void bind(int position) {
            IssueArea issueArea = issueAreaAdapter.getItems().get(position);
            textView.setText(issueArea.getName());
            Logger.verbose("issueCategoryResponse", "ada area:" + issueArea.getName());
        }
    }
}
