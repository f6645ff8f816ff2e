/*
 * Loads the selected society's emergency contacts with one GET and shows them in a RecyclerView.
 * The progress bar shows while the request runs. The error view shows when the request fails or
 * when the list comes back empty. The adapter is created empty and refilled in place by the
 * callback. When the call permission is granted under code 2204, the adapter's callPhone runs
 * again.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.SocietyCommitteeAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ResidentResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Emergency directory: the society's emergency contacts, listed with SocietyCommitteeAdapter (a
 * call button per contact). The title comes from the "screen_title" extra. The adapter asks for
 * the call permission with request code 2204 and dials again once it is granted.
 */
public class EmergencyDirectoryActivity extends ScreenshotFeedbackActivity {
    private SocietyCommitteeAdapter adapter;
    private ProgressBar progressBar;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_directory);
        // superView is not declared here, so it comes from ScreenshotFeedbackActivity; it is set
        // to the content root.
        superView = findViewById(android.R.id.content);
        TextView title = findViewById(R.id.title_text_view);
        String screenTitle = getIntent().getStringExtra("screen_title");
        // Without the extra, the fixed title is used.
        title.setText(screenTitle != null ? screenTitle : "Emergency Directory");
        findViewById(R.id.back_image_view).setOnClickListener(v -> finish());
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.errorView);
        RecyclerView list = findViewById(R.id.residentRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SocietyCommitteeAdapter(new ArrayList<>(), this);
        list.setAdapter(adapter);
        loadContacts();
    }

    private void loadContacts() {
        progressBar.setVisibility(View.VISIBLE);
        ResponseCallback<ResidentResponse> callback = new ResponseCallback<ResidentResponse>() {
            @Override
            public void onSuccess(ResidentResponse response) {
                progressBar.setVisibility(View.GONE);
                // A null response, null data and an empty list all count as empty.
                boolean empty = response == null || response.getData() == null || response.getData().isEmpty();
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                // An empty result gives the adapter a fresh empty list, which clears rows left
                // from an earlier load.
                adapter.setResidents(empty ? new ArrayList<>() : response.getData());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // On failure the adapter keeps whatever rows it already had; only the progress bar
                // and the error view change.
                emptyView.setVisibility(View.VISIBLE);
            }
        };
        // The society id is appended to the URL as is.
        String url = ApiUrls.EMERGENCY_DIRECTORY_URL + "?societyId=" + AppUtils.getInstance().getSelectedSocietyId(this);
        new ApiRequest<>(url, new HashMap<String, String>(), Request.Method.GET, callback, ResidentResponse.class).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and the code must match the one
        // SocietyCommitteeAdapter requests with.
        if (requestCode == 2204 && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            adapter.callPhone();
        }
    }
}
