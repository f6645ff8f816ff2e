/*
 * The sub-category rows come straight from the intent and are drawn by an anonymous
 * GenericRecyclerAdapter. A row tap ends the activity with RESULT_OK and that row's parcelable.
 * The back button only finishes, and sets no result, so the caller gets Android's default
 * cancelled result.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.SubCategory;
import com.app.nobrokerhood.utilities.recycler.GenericRecyclerAdapter;

import java.util.ArrayList;

/**
 * Picks one sub-category of a ticket's category: lists the "subcategory_list" extra and hands the
 * tapped one back as "selected_sub_category".
 */
public class SubCategoryActivity extends DoorBaseActivity {

    /**
     * Order matters here: setContentView must run before any findViewById, because the header
     * views and the list all live in activity_sub_category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.select_sub_category);
        findViewById(R.id.headerBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list is read as parcelables under "subcategory_list", so the caller has to put it
        // with putParcelableArrayListExtra under exactly that key.
        ArrayList<SubCategory> subCategories = getIntent().getParcelableArrayListExtra("subcategory_list");
        // The adapter is final so the click listener below can read its items. It gets three
        // hooks: createHolder for the row view, bindHolder for its text, and countItems for the
        // row count.
        final GenericRecyclerAdapter<SubCategory> adapter = new GenericRecyclerAdapter<SubCategory>(subCategories) {
            @Override
            public RecyclerView.ViewHolder createHolder(ViewGroup parent, GenericRecyclerAdapter<SubCategory> adapter, int viewType) {
                // The holder is an empty anonymous subclass because RecyclerView.ViewHolder is
                // abstract. The text view is looked up again on every bind rather than cached in
                // the holder.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_issue_category_layout, parent, false)) {
                };
            }

            @Override
            public void bindHolder(RecyclerView.ViewHolder holder, GenericRecyclerAdapter<SubCategory> adapter, int position) {
                ((TextView) holder.itemView.findViewById(R.id.issueCategorytxt)).setText(adapter.getItems().get(position).getDisplayName());
            }

            @Override
            public int countItems(GenericRecyclerAdapter<SubCategory> adapter) {
                return adapter.getItems().size();
            }
        };
        // The position is an index into adapter.getItems(), so the extra handed back is the same
        // object whose name that row shows.
        adapter.setOnItemClickListener(new GenericRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Example: tapping the third row puts item 2 under "selected_sub_category". finish
                // follows at once so the result reaches the caller.
                setResult(RESULT_OK, new Intent().putExtra("selected_sub_category", adapter.getItems().get(position)));
                finish();
            }
        });
        RecyclerView list = findViewById(R.id.issueCategoryRecyleView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }
}
