/*
 * Lists issue categories taken from a response passed in the intent and adds a search box that
 * filters them by the start of their names. Tapping a row returns that category, plus its children
 * when it has any, as the activity result and finishes. onCreate binds the views, wires the
 * clicks, loads the list and builds the adapter. Each text change rebuilds the adapter from either
 * the full list or a filtered copy and shows or hides the not-found view.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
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

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.CategoryList;
import com.app.nobrokerhood.models.IssueCategoryResponse;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.recycler.GenericRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class IssueCategoryActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private TextView titleView, notFoundView;
    private ImageView backButton, searchButton, clearSearchButton;
    private EditText searchInput;
    private IssueCategoryResponse issueCategoryResponse;
    /**
     * Holds the full list; filtering builds new lists and never changes this one.
     */
    private List<CategoryList> categoryList = new ArrayList<>();
    private RecyclerView categoryRecyclerView;

    /**
     * Replaced on every setupCategoryList call. The view holders and the click listener read from
     * whichever adapter is current.
     */
    private GenericRecyclerAdapter<CategoryList> categoryAdapter;

    private void setupCategoryList(List<CategoryList> categories) {
        categoryAdapter = new GenericRecyclerAdapter<CategoryList>(categories) {
            @Override
            public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
            }

            @Override
            public int countItems(GenericRecyclerAdapter<CategoryList> mAdapter) {
                // The count comes from the list passed to this call, so it matches the filtered or
                // full list shown.
                return categories.size();
            }

            @Override
            public void bindHolder(RecyclerView.ViewHolder holder, GenericRecyclerAdapter<CategoryList> mAdapter, int position) {
                ((IssueCategoryViewHolder) holder).bind(position);
            }

            @Override
            public RecyclerView.ViewHolder createHolder(ViewGroup parent, GenericRecyclerAdapter<CategoryList> mAdapter, int position) {
                return new IssueCategoryViewHolder(getLayoutInflater().inflate(R.layout.item_issue_category_layout, parent, false));
            }
        };
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(IssueCategoryActivity.this));
        categoryAdapter.setItems(categories);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // This step only ever hides the not-found view; callers decide when to show it for an
        // empty list.
        if (categories.size() > 0) {
            notFoundView.setVisibility(View.GONE);
        }

        categoryAdapter.setOnItemClickListener(new GenericRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    AppUtils.getInstance().hideKeyboard(searchInput.getContext());
                    // The position indexes the current adapter's items, which are the filtered
                    // ones while a search is active.
                    CategoryList categoryList = categoryAdapter.getItems().get(position);
                    Intent intent = new Intent();
                    intent.putExtra("selected_category", categoryList);
                    // The "subcategory_list" extra is added only when the category has children,
                    // so receivers must handle it being absent.
                    if(categoryList.getChildren()!=null){
                        intent.putParcelableArrayListExtra("subcategory_list", new ArrayList<>(categoryList.getChildren()));
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

    }


    class IssueCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryText;

        public IssueCategoryViewHolder(View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.issueCategorytxt);
        }


        public void bind(int position) {
            // Reads from the activity's current adapter, not from a list stored in the holder.
            CategoryList categoryList = categoryAdapter.getItems().get(position);
            categoryText.setText(categoryList.getDisplayName());
            Logger.verbose("issueCategoryResponse", "categoryListArrayList:" + categoryList.getDisplayName());
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
    }


    private void bindViews() {
        // The returned view is not kept.
        findViewById(R.id.header);
        titleView = findViewById(R.id.headerTitle);
        backButton = findViewById(R.id.headerBackBtn);
        searchButton = findViewById(R.id.ivSearch);
        clearSearchButton = findViewById(R.id.clearSearchBtn);
        searchInput = findViewById(R.id.searchInput);
        notFoundView = findViewById(R.id.tvNotFound);
        notFoundView.setVisibility(View.GONE);
        categoryRecyclerView = findViewById(R.id.issueCategoryRecyleView);
    }

    private void setupTitle() {
        titleView.setText(R.string.title_select_issue_category);
        backButton.setColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
    }


    private void showSearch() {
        titleView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        searchInput.setAnimation(animation);
        clearSearchButton.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        searchInput.setCursorVisible(true);
        // The keyboard is hidden right after focus is given to the input, so the user must tap the
        // field to type.
        AppUtils.hideKeyboard(IssueCategoryActivity.this);

    }

    private void hideSearch() {
        AppUtils.getInstance().hideKeyboard(searchInput.getContext());
        searchInput.setVisibility(View.GONE);
        clearSearchButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        // Clearing the text fires the text watcher, which restores the full list.
        searchInput.setText("");
        searchInput.clearFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headerBackBtn:
                // While search is open, back closes the search first and only a second press
                // finishes the activity.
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
                // The text watcher sees the empty text and rebuilds the full list.
                searchInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_category);
        // If there is no "issue_category_response" extra, the list stays empty and the not-found
        // view stays hidden as bindViews left it.
        categoryList.clear();
        bindViews();
        setClickListeners();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("issue_category_response")) {
                issueCategoryResponse = intent.getParcelableExtra("issue_category_response");
                // The list is replaced by the response's own list, so the filter later reads that
                // same object.
                categoryList = issueCategoryResponse.getData().getCategoryList();
            }
        }
        setupTitle();
        setupCategoryList(categoryList);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A fresh list on each keystroke, so results never carry over between searches.
                final List<CategoryList> mCategoryModals = new ArrayList<>();
                mCategoryModals.clear();
                int typedCount = charSequence.length();
                Logger.verbose("filter_issue", "Typed::" + charSequence);
                if (charSequence == null || typedCount <= 0) {
                    categoryRecyclerView.setVisibility(View.VISIBLE);
                    notFoundView.setVisibility(View.GONE);
                    setupCategoryList(categoryList);
                } else {
                    // The match is a case-insensitive prefix check. For example, typing "pl" gives
                    // a count of 2; for "Plumbing" the upper-cased first two letters are "PL",
                    // which matches, while "Apple" gives "AP" and does not. Typing "plumbingx" (9
                    // letters) caps the count at the name's 8, and "PLUMBING" cannot contain 9
                    // letters, so nothing matches.
                    for (int xx = 0; xx < categoryList.size(); xx++) {
                        String tempString = categoryList.get(xx).getDisplayName();
                        int tempCount = tempString.length();
                        tempString = tempString.toUpperCase();
                        // Compare only the leading part of the name, as long as the typed text
                        if(typedCount <= tempCount)
                            tempCount = typedCount;
                        if (tempString.substring(0, tempCount).contains(charSequence.toString().toUpperCase())) {
                            Logger.verbose("filter_issue", "Match::" + charSequence);
                            mCategoryModals.add(categoryList.get(xx));
                        }
                    }
                    // TextWatcher callbacks come on the main thread, where runOnUiThread runs the
                    // block at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The not-found view is shown only when nothing matched. The adapter
                            // is rebuilt either way, so an empty result clears the list.
                            if (mCategoryModals.size() == 0) {
                                notFoundView.setVisibility(View.VISIBLE);
                                Logger.verbose("filter_issue", "notify filter visible::");
                            } else {
                                notFoundView.setVisibility(View.GONE);
                                Logger.verbose("filter_issue", "notify filter visible::");
                            }
                            setupCategoryList(mCategoryModals);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
