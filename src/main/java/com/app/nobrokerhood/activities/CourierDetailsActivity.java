/*
 * Reads one CourierData from the intent, fills the header with its company, status and OTP, then
 * lists its items' photos. A missing extra closes the screen at once.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.CourierImageAdapter;
import com.app.nobrokerhood.models.CourierData;
import com.app.nobrokerhood.models.Item;

import java.util.ArrayList;

/**
 * One parcel delivery opened from the Parcels tab (CourierVisitorsFragment passes it as
 * "courierData"): company, status and OTP, then each parcel's photo through CourierImageAdapter.
 */
public class CourierDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_details);
        CourierData courier = getIntent().getParcelableExtra("courierData");
        findViewById(R.id.back_image_view).setOnClickListener(v -> finish());
        if (courier == null) {
            // Without the parcel there is nothing to show, and the return keeps the views below
            // from being filled.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.title_text_view)).setText(courier.getCompanyName());
        ((TextView) findViewById(R.id.tv_items)).setText(courier.getStatus());
        ((TextView) findViewById(R.id.tv_otp)).setText(courier.getOtp() == null ? "" : "OTP - " + courier.getOtp());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets its own copy of the items, or an empty list when there are none, so it
        // never receives null.
        recyclerView.setAdapter(new CourierImageAdapter(courier.getItems() == null
                ? new ArrayList<Item>() : new ArrayList<>(courier.getItems())));
    }
}
