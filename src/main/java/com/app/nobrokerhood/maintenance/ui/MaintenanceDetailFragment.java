/*
 * Shows the transaction history for one society and apartment as a filterable list, in a
 * presenter-and-view style. onCreate takes both ids from the host activity's intent. onViewCreated
 * builds the list and binds the widgets, then creates a TransactionHistoryPresenter over a
 * MaintenanceApi, attaches this fragment and asks for the history. The presenter answers through
 * the TransactionHistoryView methods here: it fills the adapter, switches layouts, shows and hides
 * a progress dialog and reports errors. Tapping a row or picking a filter calls the presenter
 * again, loaded details open a status screen in the maintenance container, and onDestroyView
 * detaches the presenter.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.models.TransactionDetails;
import com.app.nobrokerhood.adapters3.TransactionHistoryAdapter2;
import com.app.nobrokerhood.abcode.bill.TransactionHistoryPresenter;
import com.app.nobrokerhood.payment.listeners.TransactionFilter;
import com.app.nobrokerhood.payment.listeners.TransactionHistoryView;
import com.app.nobrokerhood.payment.listeners.TransactionPresenter;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;

import java.util.List;

public class MaintenanceDetailFragment extends BaseFragment implements TransactionHistoryView {

  private View headerLayout;
  private View filterEmptyLayout;
  private TextView filterByText;
  private View listingLayout;
  private View emptyLayout,filterButtonLayout;
  private TransactionPresenter presenter;
  private TransactionHistoryAdapter2 transactionsAdapter;
  private RecyclerView transactionsRecycler;
  /**
   * One dialog instance is reused by every showLoading and hideLoading call, so showing and
   * dismissing act on the same fragment.
   */
  private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
  private TextView retryText;
  private View errorLayout;
  private TextView errorTitleText;
  /**
   * Read from the activity intent extra "societyId" in onCreate and sent with every history and
   * detail request.
   */
  private String societyId;
  /**
   * Read from the "apartmentId" intent extra in onCreate; it stays null if the activity was
   * started without that extra.
   */
  private String apartmentId = null;
  /**
   * Starts at ALL. The first load, the retry text and the filter menu all send this value, so a
   * retry repeats the last filter chosen.
   */
  private TransactionFilter selectedFilter = TransactionFilter.ALL;
  private TaggedEventSink analyticsTracker = new TaggedEventSink();

  /**
   * Finds the header, listing, empty, filtered-empty and error layouts that the view callbacks
   * show and hide, sets fixed title and error texts, and wires debounced clicks for back, retry
   * and the filter button. The retry and filter handlers only read presenter when clicked, so
   * presenter can be assigned later in onViewCreated, before any click arrives.
   */
  private void bindViews(View view) {
    filterEmptyLayout = view.findViewById(R.id.view_filter_empty_ui);
    TextView filterEmptyMessageText = view.findViewById(R.id.tv_filter_transaction_empty_message);
    filterByText = (TextView) view.findViewById(R.id.tv_filter_by);
    retryText = view.findViewById(R.id.tv_retry);
    headerLayout = view.findViewById(R.id.rl_header);
    listingLayout = view.findViewById(R.id.fl_listing_ui);
    emptyLayout = view.findViewById(R.id.view_empty_ui);
    errorLayout = view.findViewById(R.id.view_error_ui);
    errorTitleText = (TextView) view.findViewById(R.id.tv_error_title);
    filterButtonLayout = view.findViewById(R.id.ll_filter_view);

    TextView titleText  = view.findViewById(R.id.tv_title);


    titleText.setText("Transactions History");

    view.findViewById(R.id.img_back).setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        getActivity().onBackPressed();
      }
    });
    retryText.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        presenter.loadTransactionHistory(societyId, apartmentId, selectedFilter);
      }
    });
    filterButtonLayout.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        showFilterMenu();
      }
    });
    errorTitleText.setText("Couldn't load the Transactions");


  }

  /**
   * Creates the adapter, whose row taps come back here, and a linear list with a custom divider
   * drawable. It must run before the presenter is attached, because showTransactions writes
   * straight to transactionsAdapter.
   */
  private void setupRecyclerView(View view) {
    transactionsAdapter = new TransactionHistoryAdapter2();
    transactionsAdapter.setClickListener(new TransactionHistoryAdapter2.TransactionClickListener() {
      @Override
      public void onTransactionClick(Transaction transaction) {
        // A tap logs two analytics events and then asks the presenter for that transaction's
        // details; the answer arrives through showTransactionDetails.
        analyticsTracker.log("TransactionCard");
        analyticsTracker.log("ViewReceipt");
        presenter.loadTransactionDetails(societyId, transaction.getId());
      }
    });
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    // The divider takes its orientation from the layout manager, so the lines fall between rows.
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
        layoutManager.getOrientation());

    dividerItemDecoration.setDrawable(
        getResources().getDrawable(R.drawable.divider_recycleview_transaction_history, getActivity().getTheme()));


    transactionsRecycler = (RecyclerView) view.findViewById(R.id.rv_transactions_history);
    transactionsRecycler.setAdapter(transactionsAdapter);
    transactionsRecycler.setLayoutManager(layoutManager);
    transactionsRecycler.addItemDecoration(dividerItemDecoration);

  }

  /**
   * Anchors a popup menu to the filter button. Each known item stores its filter in selectedFilter
   * before reloading, so later retries keep it. For example, choosing the paid item sets PAID and
   * requests the PAID history, and the none item goes back to ALL. Returning true marks the click
   * as handled; an unknown item id returns false and leaves the filter unchanged.
   */
  private void showFilterMenu() {
    PopupMenu filterMenu = new PopupMenu(getActivity(), filterButtonLayout);
    filterMenu.inflate(R.menu.transaction_history_filter_menu);
    filterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
          case R.id.none:
            selectedFilter = TransactionFilter.ALL;
            presenter.loadTransactionHistory(societyId, apartmentId, selectedFilter);
            return true;
          case R.id.paid:
            selectedFilter = TransactionFilter.PAID;
            presenter.loadTransactionHistory(societyId, apartmentId, selectedFilter);
            return true;
          case R.id.failed:
            selectedFilter = TransactionFilter.FAILED;
            presenter.loadTransactionHistory(societyId, apartmentId, selectedFilter);
            return true;
          case R.id.processing:
            selectedFilter = TransactionFilter.PROCESSING;
            presenter.loadTransactionHistory(societyId, apartmentId, selectedFilter);
            return true;
          case R.id.rejected:
            selectedFilter = TransactionFilter.REJECTED;
            presenter.loadTransactionHistory(societyId, apartmentId, selectedFilter);
            return true;
          default:
            return false;
        }
      }
    });

    filterMenu.show();
  }

  @Override
  public void showTransactions(List<Transaction> transactions) {
    // Hands the presenter's list to the adapter, which owns the rows on screen.
    transactionsAdapter.setTransactions(transactions);
  }

  /**
   * Picks the status screen by whether the details carry a recharge. If they do, a meter recharge
   * status screen is built from the recharge and the receipt; if not, a maintenance payment status
   * screen receives the whole details object. Either screen replaces this one in
   * frame_maintenance_container and goes on the back stack, so back returns to this list.
   */
  @Override
  public void showTransactionDetails(TransactionDetails transactionDetails) {
    if (transactionDetails.getRecharge() != null) {
      MeterRechargeStatusFragment fragment = MeterRechargeStatusFragment.Factory.newInstance(transactionDetails.getRecharge(),
          transactionDetails.getReceipt(), false, null,false);
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.replace(R.id.frame_maintenance_container, fragment);
      ft.addToBackStack(null);
      ft.commit();
    } else {
      MaintenancePaymentStatusFragment detailsFragment = MaintenancePaymentStatusFragment.newInstance(transactionDetails);
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.replace(R.id.frame_maintenance_container, detailsFragment);
      ft.addToBackStack(null);
      ft.commit();
    }
  }

  @Override
  public void setFilterTitle(String title) {
    filterByText.setText(title);
  }

  @Override
  public void showError(String message) {
    // Shows the presenter's message as a toast on the host activity.
    AppUtils.getInstance().showToast(message, getActivity());
  }

  /**
   * Passes the dialog title through its arguments bundle and then shows the dialog under a fixed
   * tag. Either call can throw IllegalStateException, for example once the fragment manager has
   * saved state; the exception is logged so that a late load does not crash the screen.
   */
  @Override
  public void showLoading() {
    Bundle bundle = new Bundle();
    bundle.putString("TITLE", "Please wait...");
    try {
      progressDialog.setArguments(bundle);
      progressDialog.show(getFragmentManager(), "TransactionsHistoryFrag");
    } catch (IllegalStateException e) {
      Logger.logException(e);
    }
  }

  /**
   * Dismissing can also throw IllegalStateException, for example after state has been saved; it is
   * logged and ignored.
   */
  @Override
  public void hideLoading() {
    try {
      progressDialog.dismiss();
    } catch (IllegalStateException e) {
      Logger.logException(e);
    }
  }

  @Override
  public void clearTransactions() {
    emptyLayout.setVisibility(View.GONE);
  }

  @Override
  public void showFilters() {
    filterEmptyLayout.setVisibility(View.GONE);
  }

  @Override
  public void showTransactionList() {
    listingLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideEmptyView() {
    headerLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideFilters() {
    listingLayout.setVisibility(View.GONE);
  }

  @Override
  public void showRetry() {
    // Reports the failure as a generic toast taken from string resources.
    AppUtils.getInstance().showToast(getString(R.string.something_went_wrong),
        getActivity());
  }

  @Override
  public void hideRetry() {
    errorLayout.setVisibility(View.VISIBLE);
  }

  /**
   * The ids come from the host activity's intent, not from fragment arguments, so this screen
   * relies on the activity having been started with those extras.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    societyId = getActivity().getIntent().getStringExtra("societyId");
    apartmentId = getActivity().getIntent().getStringExtra("apartmentId");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Logged each time the view is created, which also happens when the user comes back to this
    // fragment from the back stack.
    analyticsTracker.log("TransactionHistory");
    return inflater.inflate(R.layout.fragment_transactions_history, container, false);
  }

  /**
   * Detaches the view so the presenter stops calling into widgets that no longer exist; the next
   * onViewCreated builds a new presenter.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    presenter.detachView();
  }

  /**
   * Order matters: the adapter must exist and the views must be bound before the presenter is
   * attached, because loadTransactionHistory can call straight back into showLoading,
   * showTransactions or the layout methods. This runs on every view creation, so coming back from
   * a status screen reloads the history with the filter that is still held in selectedFilter.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupRecyclerView(view);
    bindViews(view);
    presenter = new TransactionHistoryPresenter(new MaintenanceApi());
    presenter.attachView(this);
    presenter.loadTransactionHistory(societyId, apartmentId, selectedFilter);

  }

  @Override
  public void showDetailsError() {
    errorLayout.setVisibility(View.GONE);
  }

  @Override
  public void showEmptyMessage() {
    emptyLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void resetFilters() {
    headerLayout.setVisibility(View.GONE);
  }

  @Override
  public void showFilteredEmptyMessage() {
   filterEmptyLayout.setVisibility(View.VISIBLE);
  }
}
