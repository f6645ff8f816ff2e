/*
 * Shows a society's notices in a paged list, fetched five at a time with Volley GET requests and
 * added as the user scrolls. It also lets the user download an attachment through DownloadManager
 * and view an image in a full-screen overlay. onCreate wires the views and an
 * EndlessScrollListener subclass, then fetches page 1. fetchNotices replaces the list for page 1
 * and appends for later pages, and a page shorter than five items stops further loading. The
 * fields page, loadingMore and endReached are shared between the scroll listener and the response
 * callbacks; on an error, page is stepped back so the same page is requested again.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.app.doorcore.app.AppContextHolder;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.NoticeBoardAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.models.NoticeBoardWrapper;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NoticeBoardActivity class will represent the Community Notice Boards
 */

public class NoticeBoardActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    public ImageView backImageView;
    private RecyclerView recyclerView;
    /**
     * Reassigned to the data of each response, so after a fetch it holds that page only; the
     * adapter is what accumulates pages.
     */
    private List noticeList = new ArrayList<>();
    private NoticeBoardAdapter adapter;
    private String societyId;
    /**
     * Shown only while the first page loads.
     */
    private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
    private TextView downloadText;
    /**
     * Public so other code can set it; tapping download does nothing while it is null.
     */
    public String downloadUrl;
    private TextView countText;
    public ImageView fullScreenImage;
    public RelativeLayout fullScreenLayout;

    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_notice_board);
        try {
            Bundle bundle = new Bundle();
            // The dialog's title comes from this argument, which is set before the dialog is first
            // shown.
            bundle.putString("TITLE", "Please wait...");
            progressDialog.setArguments(bundle);
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
        downloadText = (TextView)findViewById(R.id.downloadTextView);
        downloadText.setOnClickListener(this);
        TextView titleTextView = (TextView)findViewById(R.id.txtHeading);
        titleTextView.setText("Notice Board");
        titleTextView = (TextView)findViewById(R.id.txtHeading);
        titleTextView.setText("Notice Board");
        // A "title" extra replaces the default heading.
        if (getIntent() != null && getIntent().hasExtra("title")) {
            titleTextView.setText(getIntent().getStringExtra("title"));
        }
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        countText = (TextView)findViewById(R.id.textViewCount);
        countText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(this, R.color.button_green));
        countText.setVisibility(View.GONE);
        fullScreenLayout = (RelativeLayout)findViewById(R.id.fullScreenRelativeLayout);
        adapter = new NoticeBoardAdapter(this, noticeList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        backImageView = (ImageView)findViewById(R.id.back_button);
        fullScreenImage = (ImageView)findViewById(R.id.fullScreenImageView);
        backImageView.setColorFilter(androidx.core.content.ContextCompat.getColor(this,R.color.gradient_end_color));
        backImageView.setOnClickListener(this);
        errorView = findViewById(R.id.errorView);
        ImageView ivError = (ImageView)findViewById(R.id.imageError);
        TextView tvErrorTitle = (TextView)findViewById(R.id.tv_error_title);
        TextView tvErrorMessage = (TextView)findViewById(R.id.tv_error_view_message);
        // Sets up the empty state, which is shown only when page 1 returns nothing or fails with
        // nothing loaded.
        ivError.setImageResource(R.drawable.ic_empty_notice);
        tvErrorTitle.setText(R.string.no_notice_right_now);
        tvErrorMessage.setVisibility(View.GONE);
        // Each load increments page before fetching. The loadingMore flag, cleared when the
        // request finishes, keeps another scroll from starting a second request.
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public boolean isLastPage() {
                return endReached;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            protected void loadMoreItems() {
                loadingMore = true;
                page += 1;
                loadNextPage();
            }
        });
        // The first fetch is the only one that shows the progress dialog.
        fetchNotices(1);
    }

    private boolean loadingMore = false;
    /**
     * Set once a page comes back with fewer than five items and never cleared, so scrolling stops
     * asking for more after that.
     */
    private boolean endReached = false;
    private int page = 1;

    private void loadNextPage() {
        fetchNotices(page);
    }

    public void fetchNotices(final int mPageNumber) {
        // The society id is read on the first fetch and reused for later pages.
        if (societyId == null) {
            loadSocietyId();
        }
        String apartmentId = AppUtils.getInstance().getSelectedApartment().getId();
        final Map<String, String> mRequestData = new HashMap<>();
        mRequestData.put("societyId", societyId);
        mRequestData.put("page", String.valueOf(mPageNumber));
        // The page size of 5 must match the 5 checked in the response handler, or end detection
        // would trigger early or late.
        mRequestData.put("size", "5");
        mRequestData.put("apartmentId", apartmentId);
        final String params = AppUtils.getInstance().toQueryString(mRequestData);
        Logger.info(NoticeBoardActivity.class.getSimpleName(), "getAllNoticeBoardList: url " + ApiUrls.NOTICE_BOARD_LIST_URL + params);
        StringRequest noticeBoardRequest = new StringRequest(Request.Method.GET, ApiUrls.NOTICE_BOARD_LIST_URL + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    dismissProgress();
                    Logger.error("casey", "onSuccess responseStr: " + responseStr);
                    NoticeBoardWrapper noticeBoardWrapper = new Gson().fromJson(responseStr, NoticeBoardWrapper.class);
                    Logger.error("casey", "onSuccess noticeBoardWrapper: " + noticeBoardWrapper.toString());
                    // For example, a page of 3 items sets endReached. A full page of 5 allows one
                    // more request, and if that returns 0 the list is left unchanged.
                    if ((noticeBoardWrapper.getData() == null) || (noticeBoardWrapper.getData().size() < 5)) {
                        endReached = true;
                    }
                    loadingMore = false;
                    noticeList = noticeBoardWrapper.getData();


                    if (noticeList.size() > 0) {
                        // Page 1 replaces the adapter's contents and later pages append to them;
                        // the whole list is then redrawn.
                        if (mPageNumber > 1) {
                            adapter.addNotices(noticeList);
                        } else {
                            adapter.setNotices(noticeList);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page leaves the current list in place; only an empty
                        // first page swaps to the error view.
                        if (mPageNumber == 1) {
                            recyclerView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissProgress();
                    if (mPageNumber > 1) {
                        page = mPageNumber - 1;
                    }
                    loadingMore = false;
                    if (noticeList != null && noticeList.size() == 0 && mPageNumber == 1) {
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Logger.info(NoticeBoardActivity.class.getSimpleName(), "onErrorResponse: " + error);
                // On a network error, the page is stepped back and loadingMore cleared, so a later
                // scroll requests the same page again.
                if (mPageNumber > 1) {
                    page = mPageNumber - 1;
                }
                loadingMore = false;
                if (noticeList != null && noticeList.size() == 0 && mPageNumber == 1) {
                    recyclerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // If building the app's headers throws, the request falls back to Volley's default
                // headers.
                try {
                    return AppUtils.getRequestHeaders();
                } catch (Exception ex) {
                    Logger.logException(ex);
                    return super.getHeaders();
                }
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Adds the selected society id to the parent's parameter map, but only when that
                // map is non-null and the id is non-empty.
                HashMap<String, String> headers = (HashMap<String, String>)super.getParams();
                String societyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());
                if (societyId != null && societyId.length() > 0 && headers != null) {
                    headers.put("societyId", societyId);
                }
                Logger.info(NoticeBoardActivity.class.getSimpleName(), "noticeBoardRequest getParams: " + params);
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    dismissProgress();
                    String jsonString = new String(response.data, StandardCharsets.UTF_8);
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    Logger.logException(ex);
                    return Response.error(new ParseError(ex));

                }
            }
        };
        AppContextHolder.getInstance().addToRequestQueue(noticeBoardRequest);
        // Later pages load without the dialog, relying on the scroll listener's loading flag
        // instead.
        if (mPageNumber == 1)
            showProgress();
    }

    /**
     * Asks for more items when the last item is in view, unless a load is running or the last page
     * has been reached; subclasses supply those two states and the load action.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (!isLoading() && !isLastPage()) {
                // For example, with 5 items, the first visible at position 1 and 4 visible, 1 + 4
                // >= 5 triggers a load. A first position of -1, as when the list is empty, never
                // does.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    Logger.error(NoticeBoardActivity.class.getSimpleName(), "onScrolled() loadMoreItems()");
                    loadMoreItems();
                }
            }
        }

        protected abstract void loadMoreItems();

        public abstract boolean isLastPage();

        public abstract boolean isLoading();
    }

    private void showProgress() {
        if (progressDialog != null)
            progressDialog.show(getSupportFragmentManager(), NoticeBoardActivity.class.getSimpleName());
    }

    private void dismissProgress() {
        // Dismisses only a visible dialog, and any exception from dismiss is logged rather than
        // thrown.
        try {
            if (progressDialog != null && progressDialog.isVisible())
                progressDialog.dismiss();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void loadSocietyId() {
        societyId = AppUtils.getInstance().getSelectedSocietyId(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloadTextView:
                if (downloadUrl != null) {
                    boolean storagePermission = AppUtils.hasPermission(DoorAppController.getInstance(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (storagePermission) {
                        // The file name is the text after the last '/', so ".../files/notice.pdf"
                        // saves as "notice.pdf" in the public Downloads folder, with a
                        // notification when it finishes.
                        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        AppUtils.getInstance().showGreenToast("Downloading Started... ", DoorAppController.getInstance());
                    } else
                        AppUtils.requestPermission(NoticeBoardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 7834);
                }
                break;
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 7834 links this result to the prompt in onClick; once permission is
        // granted, performClick runs the download branch again.
        if (requestCode == 7834) {
            boolean storagePermission = AppUtils.hasPermission(DoorAppController.getInstance(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission) {
                downloadText.performClick();
            } else {
                AppUtils.getInstance().showToast("Storage Permission is Required to Download the Attachment", DoorAppController.getInstance());
            }
        }
    }


    public void showFullScreenImage(View view) {
        AppUtils appUtils = AppUtils.getInstance();
        if (appUtils != null) {
            // Zooms from the tapped view into fullScreenImageView.
            appUtils.zoomImageFromView(NoticeBoardActivity.this, view, R.id.fullScreenImageView);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen image if it is showing, and leaves the screen only
        // when it is not.
        if (fullScreenLayout.getVisibility() == View.VISIBLE)
            fullScreenLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

}
