/*
 * Shows a two-column grid of tiles taken from the notify_first_json and notify_second_json tile
 * maps, split under two text headings. onCreate drops the COLLECT_AT_GATE tile when
 * pref_manage_courier is off and appends the second group unless the intent asks to hide it. It
 * then interleaves the heading strings with the tiles in items for HomeTileAdapter, where a span
 * lookup lets some view types fill a whole row. It also sets the header title and asks ApiService
 * for the CAB and DELIVERY enum values.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.HomeTileAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.HomeTileNames;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NotifyGateActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private TextView titleView;
    private View headerView;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    /**
     * Mixed list given to HomeTileAdapter: String entries are headings and HomeTileNames entries
     * are tiles.
     */
    private List<Object> items = new ArrayList<>();
    private HomeTileAdapter adapter;

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
    }

    private void initHeader() {
        headerView = findViewById(R.id.header_view);
        titleView = headerView.findViewById(R.id.actionBarTitle);
        closeButton = headerView.findViewById(R.id.closeButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_notify_gate);
        recyclerView = findViewById(R.id.attachmentsView);
        Map<String, HomeTileNames> notifyFirstMap = AppUtils.getInstance().getHomeTileMap("notify_first_json");
        Map<String, HomeTileNames> notifySecondMap = AppUtils.getInstance().getHomeTileMap("notify_second_json");
        HomeTileNames[] notifyFirst = notifyFirstMap.values().toArray(new HomeTileNames[0]);
        HomeTileNames[] notifySecond = notifySecondMap.values().toArray(new HomeTileNames[0]);
        List<Object> tiles = new ArrayList<>(Arrays.asList(notifyFirst));
        boolean isCourierLogVisible = true;
        // Only the first COLLECT_AT_GATE tile is removed, and only while pref_manage_courier is
        // false. The break stops the loop right after the removal shifts the later indexes.
        for (int i = 0; i < tiles.size(); i++) {
            if (!(tiles.get(i) instanceof HomeTileNames)) {
                continue;
            }
            if (((HomeTileNames) tiles.get(i)).getTileid().equalsIgnoreCase("COLLECT_AT_GATE") && !PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(),
                    "pref_manage_courier", false)) {
                isCourierLogVisible = false;
                tiles.remove(i);
                break;
            }
        }
        // The second group is added unless the intent carries bundleHideGuest set to true; a
        // missing intent or extra counts as false.
        if (getIntent() == null || !getIntent().hasExtra("bundleHideGuest") || !getIntent().getBooleanExtra("bundleHideGuest", false)) {
            tiles.addAll(Arrays.asList(notifySecond));
        }
        Object[] list = tiles.toArray();
        // The first heading goes before tile 0. The second goes before index 5, or before index 4
        // once the courier tile is gone, e.g. with the tile kept: heading, tiles 0 to 4, heading,
        // tile 5 onward. A list too short to reach that index gets no second heading.
        for (int j = 0; j < list.length; j++) {
            if (j == 0) {
                items.add("I am expecting...");
            } else if ((j == 4 && !isCourierLogVisible) || (isCourierLogVisible && (j == 5))) {
                items.add("I have given something to...");
            }
            items.add(list[j]);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeTileAdapter(items, this);
        // In the two-column grid, view type 0 takes one column, types 1 and 2 take the full row,
        // and any other type returns -1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                Logger.error(DoorBaseActivity.TAG, "getSpanSize: " + i);
                switch (adapter.getItemViewType(i)) {

                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    case 2:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // setClickListeners uses the closeButton that initHeader looks up, so initHeader has to
        // run first.
        initHeader();
        setClickListeners();
        titleView.setText("Notify Gate");
        // A title extra in the intent replaces the default title.
        if (getIntent() != null && getIntent().hasExtra("title"))
            titleView.setText(getIntent().getStringExtra("title"));
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        ApiService apiService = new ApiService(this);
        apiService.getEnumValues("CAB", "cab_company_list_api");
        apiService.getEnumValues("DELIVERY", "delivery_company_list_api");

    }
}
