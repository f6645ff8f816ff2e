/*
 * Picks the gate pre-approval form from the "bundleTitleKey" extra ("cab", "delivery", "collect"
 * or "others") and places the matching fragment in frame_layout. When the "flag" extra is true,
 * the caller is editing an existing entry. In that case its stored values, such as id, name or
 * number, time label, and in and out times, are copied from the intent into the fragment's
 * arguments. With no such extra, or with any other key, no fragment is added.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.NotifyGateCabFragment;
import com.app.nobrokerhood.fragments.NotifyGateDeliveryFragment;
import com.app.nobrokerhood.fragments.NotifyGateFragment;
import com.app.nobrokerhood.fragments.NotifyGateOthersFragment;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;

public class NotifyGateOptionActivity extends ScreenshotFeedbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_notify_gate_option);
        String bundleTitleKey = null;
        boolean isEditing = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("bundleTitleKey")) {
            bundleTitleKey = intent.getStringExtra("bundleTitleKey");
            // Exact, case-sensitive match on the key.
            if (bundleTitleKey.equals("cab")) {
                Fragment fragment = new NotifyGateCabFragment();
                isEditing = intent.getBooleanExtra("flag", false);
                Bundle bundle = new Bundle();
                // TYPE carries the form's title text; unlike the delivery and collect branches,
                // the key itself is not passed to this fragment.
                bundle.putString("TYPE", "Pre-approve cab");

                if (isEditing) {
                    bundle.putBoolean("flag", true);
                    bundle.putString("cab_number", intent.getStringExtra("cab_number"));
                    bundle.putString("selected_cab", intent.getStringExtra("selected_cab"));
                    bundle.putString("cab_time", intent.getStringExtra("cab_time"));
                    bundle.putString("id", intent.getStringExtra("id"));
                    // If the caller leaves out an in or out time, the fragment receives 1 rather
                    // than 0.
                    bundle.putLong("cab_in_time", intent.getLongExtra("cab_in_time", 1L));
                    bundle.putLong("cab_out_time", intent.getLongExtra("cab_out_time", 1L));
                }

                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commit();
            } else if (intent.getStringExtra("bundleTitleKey").equals("delivery")) {
                // Delivery uses NotifyGateFragment and passes on both the key and a TYPE title.
                Fragment fragment = new NotifyGateFragment();
                isEditing = intent.getBooleanExtra("flag", false);
                // Position defaults to 0 and is passed to the fragment only when editing.
                int position = intent.getIntExtra("position", 0);
                Bundle bundle = new Bundle();
                bundle.putString("bundleTitleKey", intent.getStringExtra("bundleTitleKey"));
                bundle.putString("TYPE", "Pre-approve Delivery");

                if (isEditing) {
                    bundle.putBoolean("flag", true);
                    bundle.putInt("position", position);
                    // Start and end times are copied only when a "days" extra is present, and they
                    // default to 0 rather than the 1 used for the single in and out times.
                    if (intent.hasExtra("days")) {
                        bundle.putString("days", intent.getStringExtra("days"));
                        bundle.putLong("startTime", intent.getLongExtra("startTime", 0L));
                        bundle.putLong("endTime", intent.getLongExtra("endTime", 0L));
                    }
                    bundle.putString("delivery_time", intent.getStringExtra("delivery_time"));
                    bundle.putString("selected_delivery", intent.getStringExtra("selected_delivery"));
                    bundle.putString("delivery_phone_number", intent.getStringExtra("delivery_phone_number"));
                    bundle.putString("delivery_phone_name", intent.getStringExtra("delivery_phone_name"));
                    bundle.putString("id", intent.getStringExtra("id"));
                    bundle.putLong("delivery_in_time", intent.getLongExtra("delivery_in_time", 1L));
                    bundle.putLong("delivery_out_time", intent.getLongExtra("delivery_out_time", 1L));
                    bundle.putBoolean("delivery_pickup_courier", intent.getBooleanExtra("delivery_pickup_courier", false));
                }

                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commit();
            } else if (intent.getStringExtra("bundleTitleKey").equals("collect")) {
                // Collect opens NotifyGateDeliveryFragment with the key but no TYPE. Edit mode
                // copies the same delivery fields as the delivery branch, without position or
                // days.
                Fragment fragment = new NotifyGateDeliveryFragment();
                isEditing = intent.getBooleanExtra("flag", false);
                Bundle bundle = new Bundle();
                bundle.putString("bundleTitleKey", intent.getStringExtra("bundleTitleKey"));

                if (isEditing) {
                    bundle.putBoolean("flag", true);
                    bundle.putString("delivery_time", intent.getStringExtra("delivery_time"));
                    bundle.putString("selected_delivery", intent.getStringExtra("selected_delivery"));
                    bundle.putString("delivery_phone_number", intent.getStringExtra("delivery_phone_number"));
                    bundle.putString("delivery_phone_name", intent.getStringExtra("delivery_phone_name"));
                    bundle.putString("id", intent.getStringExtra("id"));
                    bundle.putLong("delivery_in_time", intent.getLongExtra("delivery_in_time", 1L));
                    bundle.putLong("delivery_out_time", intent.getLongExtra("delivery_out_time", 1L));
                    bundle.putBoolean("delivery_pickup_courier", intent.getBooleanExtra("delivery_pickup_courier", false));
                }

                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commit();
            } else if (intent.getStringExtra("bundleTitleKey").equals("others")) {
                Fragment fragment = new NotifyGateOthersFragment();
                // Starts from all of the intent's extras, so every value the caller sent reaches
                // the fragment; the edit fields below are put on top under the same keys.
                Bundle bundle = getIntent().getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                if (intent.getBooleanExtra("flag", false)) {
                    bundle.putBoolean("flag", true);
                    bundle.putString("others_name", intent.getStringExtra("others_name"));
                    bundle.putString("id", intent.getStringExtra("id"));
                    bundle.putLong("others_in_time", intent.getLongExtra("others_in_time", 1L));
                    bundle.putLong("others_out_time", intent.getLongExtra("others_out_time", 1L));
                    bundle.putString("others_time", intent.getStringExtra("others_time"));
                } else {
                    // A new entry gets the remote-config item the caller passed under ITEM, or
                    // null if none was sent.
                    NotifyGateRemoteConfig item = intent.getParcelableExtra("ITEM");
                    bundle.putParcelable("ITEM", item);
                }

                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment);
                transaction.commit();
            }
        }
    }
}
