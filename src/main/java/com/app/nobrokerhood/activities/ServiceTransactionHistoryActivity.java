/*
 * Shows the payment transactions for one service in a paged RecyclerView. onCreate reads the
 * service id and person name from the intent, sets up the labels and the list, then requests page
 * 1. loadTransactions sends a GET with the page number in start and pageSize in length; its
 * callback fills or empties the list for page 1 and appends rows for later pages. The scroll
 * listener asks for the next page when the end of the list comes into view, gated by the shared
 * isLoading and hasReachedEnd flags.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ServiceTransactionAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.GetTransactionsResponse;
import com.app.nobrokerhood.models.ServicePaymentResponseData;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceTransactionHistoryActivity extends ScreenshotFeedbackActivity {
    /**
     * Holds only the most recent page, because each response replaces this reference before it is
     * handed to the adapter.
     */
    private List<ServicePaymentResponseData> transactions = new ArrayList<>();
    private String serviceId = "", personName = "";
    private TextView retryButton, emptyMessage;
    private View emptyView;
    private View errorView;
    private TextView errorTitle;
    /**
     * Page counter sent as the start query value; it begins at 1, rises by one for each
     * scroll-triggered load, and retry resends its current value.
     */
    private int pageNumber = 1;
    /**
     * Set to true when a response has no data or fewer than pageSize items, which stops further
     * scroll loads.
     */
    private Boolean hasReachedEnd = false;
    /**
     * Raised when a scroll load is requested and cleared when a response succeeds, so repeated
     * scroll events in between do not send duplicate requests.
     */
    private boolean isLoading = false;
    private int pageSize = 20;
    private RecyclerView transactionsList;
    private ServiceTransactionAdapter adapter;

    /**
     * Extras that are absent leave the empty-string defaults in place.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("service_id")) {
            serviceId = intent.getStringExtra("service_id");
        }
        if (intent.hasExtra("person_name")) {
            personName = intent.getStringExtra("person_name");
        }
    }

    private void loadTransactions(int start, String serviceId) {
        ResponseCallback<GetTransactionsResponse> apiCallback = new ResponseCallback<GetTransactionsResponse>() {
            @Override
            public void onSuccess(GetTransactionsResponse data) {
                Logger.error("ServiceTransactionHistoryActivity", "success");
                transactions = data.getData();

                // With pageSize 20, a page of 20 items keeps loading enabled, while 19 items or an
                // empty page marks the end.
                if (data.getData() != null && data.getData().size() >= pageSize) {
                    hasReachedEnd = false;
                } else {
                    hasReachedEnd = true;
                }

                isLoading = false;
                // Later pages are appended to the list. Page 1 replaces the list and hides the
                // error view, or shows the empty view instead when nothing came back.
                if (start > 1) {
                    adapter.addTransactions(transactions);
                } else if (start == 1) {
                    errorView.setVisibility(View.GONE);
                    if (transactions == null || transactions.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        transactionsList.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        transactionsList.setVisibility(View.VISIBLE);
                        adapter.setTransactions(transactions);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error("ServiceTransactionHistoryActivity", "onError");
                // Errors are shown only for page 1; a failed later page shows nothing.
                if (start == 1) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };

        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("serviceId", serviceId);
        // The selected society and apartment ids are also sent, so the history covers only the
        // currently selected apartment.
        queryMap.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
        queryMap.put("apartmentId", AppUtils.getInstance().getSelectedApartment().getId());
        queryMap.put("start", "" + start);
        queryMap.put("length", "" + pageSize);
        String queryString = AppUtils.getInstance().toQueryString(queryMap);
        String url = ApiUrls.SERVICE_PAYMENTS_HISTORY + "?" + queryString;

        // method 0 = GET
        ApiRequest<GetTransactionsResponse> transactionsRequest = new ApiRequest<>(url, new HashMap<String, String>(), Request.Method.GET, apiCallback, GetTransactionsResponse.class);
        transactionsRequest.submit("Loading...", getSupportFragmentManager());

    }

    /**
     * The adapter starts with the still-empty transactions list. The layout manager is shared with
     * the scroll listener, which reads item positions from it.
     */
    private void setupList() {
        adapter = new ServiceTransactionAdapter(this, transactions);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        transactionsList = findViewById(R.id.rv_transactions_history);
        transactionsList.setAdapter(adapter);
        transactionsList.setVisibility(View.VISIBLE);
        transactionsList.setLayoutManager(layoutManager);
        transactionsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return hasReachedEnd;
            }

            @Override
            protected void loadMoreItems() {
                // isLoading is raised before the request is sent, so the listener's guard blocks
                // further calls until the response arrives.
                isLoading = true;
                pageNumber += 1;
                loadNextPage();
            }
        });
    }

    private void setupViews() {
        retryButton = findViewById(R.id.tv_retry);

        emptyView = findViewById(R.id.view_empty_ui);
        errorView = findViewById(R.id.view_error_ui);
        errorTitle = findViewById(R.id.tv_error_title);
        TextView title = findViewById(R.id.tv_transaction_history);

        TextView emptyTitle = findViewById(R.id.tv_title_empty_view);
        emptyTitle.setVisibility(View.GONE);
        retryButton = findViewById(R.id.tv_retry);
        emptyMessage = findViewById(R.id.tv_empty_view_message);


        // The person name fills the placeholder in the empty-state message and is also appended,
        // with each word capitalized, to the title.
        String message = String.format(getString(R.string.you_dont_have_any_transaction), personName);
        emptyMessage.setText(message);

        title.setText(getString(R.string.transaction_history) + " " + AppUtils.capitalizeWords(personName));
        findViewById(R.id.back_button).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Retry requests whatever page pageNumber currently holds, which is page 1 unless
                // scrolling has advanced it.
                loadTransactions(pageNumber, serviceId);
            }
        });
        errorTitle.setText("Couldn't load the Transactions");

    }

    private void loadNextPage() {
        loadTransactions(pageNumber, serviceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_transaction_history);

        readIntentExtras();
        setupViews();
        setupList();
        Map<String, String> eventMap = new HashMap<>();
        AppUtils.getInstance().logAnalyticsEvent("ServicePayment", "Open Transaction History", eventMap);

        loadTransactions(pageNumber, serviceId);
    }

    /**
     * Calls loadMoreItems when the list is scrolled to its end, but only while the subclass
     * reports it is neither loading nor on the last page.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager manager) {
            this.layoutManager = manager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading() && !isLastPage()) {
                // The end counts as reached when the first visible position plus the visible count
                // covers all items: with 20 items and 8 visible from position 12, 12 + 8 = 20
                // triggers a load. findFirstVisibleItemPosition returns -1 when nothing is laid
                // out, and the second check rejects that case.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0) {

                    Logger.error("ServiceTransactionHistoryActivity", "onScrolled() loadMoreItems()");
                    loadMoreItems();
                }
            }
        }

        public abstract boolean isLastPage();

        public abstract boolean isLoading();

        protected abstract void loadMoreItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
