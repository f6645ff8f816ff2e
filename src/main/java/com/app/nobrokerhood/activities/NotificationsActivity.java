/*
 * Shows the user's notifications in a vertical list, fetched twenty at a time. onCreate sets up
 * the list and an empty-state view, loads page 1 and attaches an endless scroll listener. Each
 * loadMoreItems call sets isLoading, increments pageNo and calls loadNotifications, whose callback
 * appends the page to the notifications list that the adapter was built with. A page shorter than
 * twenty sets reachedEnd, which the listener reports as the last page. A granted phone-call
 * permission is passed back to the adapter.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.NotificationListAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.MessageListModel;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.EndlessScrollListener;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private NotificationListAdapter adapter;
    private View errorView;
    /**
     * The scroll listener reports these two flags through isLoading() and isLastPage().
     */
    private boolean isLoading = false, reachedEnd = false;
    /**
     * One-based page index, incremented just before each request for a further page.
     */
    private int pageNo = 1;
    /**
     * Passed to the adapter when it is created; each page is appended here before
     * notifyDataSetChanged is called.
     */
    private List<MessageListModel.MessageModel> notifications = new ArrayList<>();
    private TextView titleView;

    /**
     * Requests the page held in pageNo with a page size of 20 and updates the views in the
     * callback; it does not change pageNo itself.
     */
    private void loadNotifications() {
        ResponseCallback<MessageListModel> messageListModelResponseCallback = new ResponseCallback<MessageListModel>() {
            @Override
            public void onSuccess(MessageListModel messageListModel) {
                try {
                    notifications.addAll(messageListModel.getData());
                    // This tests the size of this page, so any page that comes back short
                    // stops paging.
                    if (messageListModel.getData().size() < 20) {
                        reachedEnd = true;
                    }
                    // isLoading is cleared only on this path, after a page that leaves at least
                    // one item. E.g. 20 items on page 1 keep paging; 7 on page 2 set reachedEnd,
                    // with 27 rows shown.
                    if (notifications.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception while handling the response, such as one from a null data
                    // list, switches to the empty view even when earlier pages are showing.
                    recyclerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network error shows the empty view only when no pages have been loaded yet.
                if (notifications.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
        // The page size here has to agree with the 20 used above to detect the last page.
        String apiParams = "pageNo=" + pageNo + "&pageSize=20";
        new ApiRequest<MessageListModel>(ApiUrls.MESSAGE_LIST_URL + apiParams, null, Request.Method.GET, messageListModelResponseCallback, MessageListModel.class)
                .execute("Please wait...", getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_notifications);
        try {
            // The close button sits inside the action bar view and just triggers back navigation
            // through onClick.
            findViewById(R.id.actionBar).findViewById(R.id.closeButton).setOnClickListener(this);
            recyclerView = findViewById(R.id.recyclerView);
            titleView = findViewById(R.id.actionBarTitle);
            titleView.setText("Notifications");
            adapter = new NotificationListAdapter(notifications, this);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    layoutManager.getOrientation()));
            recyclerView.setAdapter(adapter);
            errorView = findViewById(R.id.errorView);
            ImageView errorImageView = findViewById(R.id.imageError);
            TextView errorTitle = findViewById(R.id.tv_error_title);
            TextView errorMessage = findViewById(R.id.tv_error_view_message);
            // The error view is set up as the empty-notifications state: its own image and title,
            // with the message hidden.
            errorImageView.setImageResource(R.drawable.ic_empty_notification);
            errorTitle.setText(R.string.no_notification_yet);
            errorMessage.setVisibility(View.GONE);
            // The first page is requested before the scroll listener is attached; isLoading starts
            // false and only later pages set it.
            loadNotifications();
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public boolean isLastPage() {
                    return reachedEnd;
                }

                @Override
                public boolean isLoading() {
                    return isLoading;
                }

                @Override
                protected void loadMoreItems() {
                    isLoading = true;
                    pageNo++;
                    loadNotifications();
                }

                @Override
                public int getVisibleThreshold() {
                    return 1;
                }
            });
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean callPhonePermission = false;
        // Checks each returned permission's current state with checkSelfPermission instead of
        // reading grantResults.
        for (int i = 0; i < permissions.length; i++) {
            // A permission that Android still wants a rationale for was denied but can be asked
            // again, so it is only logged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                Logger.error("denied", permissions[i]);

            } else {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                        callPhonePermission = true;
                    }
                } else {
                    // A permission that is not granted and needs no rationale cannot be asked for
                    // again through the dialog; for CALL_PHONE this is stored under
                    // permission_call.
                    if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                        PreferenceStore.getInstance().putValue(this, "permission_call", true);
                    }

                }
            }
        }
        // The adapter's callPhone runs once, after the loop, and only when CALL_PHONE was found
        // granted.
        if (callPhonePermission) {
            adapter.callPhone();
        }
    }
}
