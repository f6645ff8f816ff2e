/*
 * Lists the tenants passed in through the intent extra "bundleListModel", with a back button that
 * closes the screen; the list is read from the intent before the adapter is bound to it.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.TenantListAdapter;
import com.app.nobrokerhood.models.MyTenantModel;

import java.util.ArrayList;
import java.util.List;

public class MyTenantActivity extends ScreenshotFeedbackActivity {

    private RecyclerView tenantsRecyclerView;
    private TenantListAdapter tenantsAdapter;
    private List<MyTenantModel> tenants = new ArrayList<>();


    /**
     * Replaces the empty list with the serializable extra when present, otherwise the list stays
     * empty; the cast is unchecked, so the extra must hold MyTenantModel items.
     */
    private void readTenantsFromIntent() {
        Intent in = getIntent();
        if (in != null && in.hasExtra("bundleListModel")) {
            tenants = (List<MyTenantModel>) in.getSerializableExtra("bundleListModel");
        }
    }


    private void setupRecyclerView() {
        tenantsRecyclerView = findViewById(R.id.tenantsRecyclerView);
        tenantsAdapter = new TenantListAdapter(tenants);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        tenantsRecyclerView.setLayoutManager(mLayoutManager);
        tenantsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tenantsRecyclerView.setAdapter(tenantsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        superView = findViewById(android.R.id.content);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tenant);

        // Must run before setupRecyclerView, which gives the adapter the tenants reference held at
        // that moment.
        readTenantsFromIntent();
        setupRecyclerView();

        TextView titleName = findViewById(R.id.actionBarRoot).findViewById(R.id.titleName);
        titleName.setText("My Tenants");

        findViewById(R.id.actionBarRoot).findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
