/*
 * One GET fetches the selected apartment's vehicles, and only their numbers are kept for display.
 * The vehicles list is created once and shared with VehicleListAdapter, so the callback refills it
 * in place and then notifies the adapter. An empty result shows the empty-state text. A failed
 * request leaves the list as it was and shows a toast.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.VehicleListAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.VehicleModel;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

/** My vehicles (profile option MY_VEHICLE): the flat's registered vehicles from the server, one row each. */
public class VehicleListActivity extends ScreenshotFeedbackActivity {
    /**
     * The adapter holds this same list by reference. It is cleared and refilled, never replaced,
     * so the adapter always sees the current numbers.
     */
    private final List<String> vehicles = new ArrayList<>();
    private VehicleListAdapter adapter;

    /** The server's answer: {"sts":1,"data":[{"type","typeUI","number"}]}. */
    public static class VehicleList extends Response {
        List<VehicleModel> data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.vehicleRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VehicleListAdapter(this, vehicles);
        list.setAdapter(adapter);
        // The adapter must be created and attached before loading starts, because onSuccess calls
        // notifyDataSetChanged on it.
        loadVehicles();
    }

    private void loadVehicles() {
        // The selected apartment's id goes into the query string. For example, id 42 gives
        // VEHICLE_URL?apartmentId=42.
        String url = ApiUrls.VEHICLE_URL + "?apartmentId=" + AppUtils.getInstance().getSelectedApartment().getId();
        new ApiRequest<>(url, null, Request.Method.GET, new ResponseCallback<VehicleList>() {
            @Override
            public void onSuccess(VehicleList response) {
                // The list is cleared first so a reload never duplicates rows. If sts is not 1 or
                // data is null, the list ends up empty and the empty text is shown.
                vehicles.clear();
                if (response.getSts() == 1 && response.data != null) {
                    for (VehicleModel vehicle : response.data) vehicles.add(vehicle.getNumber());
                }
                adapter.notifyDataSetChanged();
                findViewById(R.id.emptyTextView).setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), VehicleListActivity.this);
            }
        }, VehicleList.class).execute("Loading...", getSupportFragmentManager());
    }
}
