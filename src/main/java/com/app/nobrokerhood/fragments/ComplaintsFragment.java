/*
 * Shows one tab of a society's tickets: the personal tab (tabIndex 0, sent as visibilityAll=false)
 * or the community tab (tabIndex 1, visibilityAll=true), chosen from the "screenType" argument. It
 * reads the current filter id and name from the hosting NewComplaintsActivity and fetches pages of
 * 10 tickets. Each page is appended to the shared `tickets` list, which the adapter reads
 * directly. The server's total is written back into the activity's per-tab count before the
 * activity is asked to update it. Scrolling to the end requests the next page. Tapping a row
 * fetches that ticket's details and opens TicketDetailsActivity, and an OK result from that screen
 * or the create-ticket screen reloads from page 1. The host must be a NewComplaintsActivity, since
 * every access to it is a cast.
 */
package com.app.nobrokerhood.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.CreateTicketActivity;
import com.app.nobrokerhood.activities.NewComplaintsActivity;
import com.app.nobrokerhood.activities.TicketDetailsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.FilterNames;
import com.app.nobrokerhood.models.IssueApartment;
import com.app.nobrokerhood.models.ResidentList;
import com.app.nobrokerhood.models.TicketAssignee;
import com.app.nobrokerhood.models.TicketDetailsWrapper;
import com.app.nobrokerhood.models.TicketList;
import com.app.nobrokerhood.models.TicketsWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EndlessScrollListener2;
import com.app.nobrokerhood.utilities.ExpandableTextView;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.recycler.GenericRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComplaintsFragment extends Fragment implements View.OnClickListener {
    private Button createTicketButton;
    private View rootView;
    private View noComplaintsView;
    /**
     * Replaced on every refresh by setupListeners, so its internal paging state starts over with
     * page 1.
     */
    private EndlessScrollListener2 scrollListener;
    public RecyclerView complaintsList;
    /**
     * The single list that the adapter, the row binding and the click handler all index; it is
     * cleared and refilled in place and never reassigned, so all three always see the same rows.
     */
    public ArrayList<TicketList> tickets = new ArrayList<>();
    private TextView noTicketTitle;
    private GenericRecyclerAdapter<TicketList> adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Updated from setUserVisibleHint; loadTickets uses it to choose between a request with a
     * loader and a silent one.
     */
    public boolean visibleToUser = false;
    /**
     * 0 for the personal tab, 1 for the community tab; it decides the visibilityAll parameter and
     * which of the activity's counts is written.
     */
    private int tabIndex;
    /**
     * 1-based page number sent as "page"; the scroll listener increments it and each refresh
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Keyed by a ticket's parent-state UI label; each entry supplies the background colour used to
     * tint that row's status label.
     */
    private Map<String, FilterNames> filterMap = new HashMap<>();
    /**
     * Set together with pendingTicketId by openTicket(id, true), and consumed once in onResume.
     */
    private boolean pendingTicketRefresh = false;
    private String pendingTicketId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getInstance().setStatusBarColor(getActivity(), getResources().getColor(R.color.color_e3324a));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_complaints_list, container, false);
        // Any value other than "personal" (case-insensitive), including a missing one, selects the
        // community tab, because equalsIgnoreCase on a literal returns false for null.
        String screenType = getArguments().getString("screenType");

        if ("personal".equalsIgnoreCase(screenType)) {
            tabIndex = 0;
        } else {
            tabIndex = 1;
        }

        // Order matters: bindViews creates the layout manager that setupListeners passes to the
        // scroll listener.
        bindViews(rootView);
        setupListeners();
        // Filters are loaded before the first request so that rows bound from it can be tinted.
        filterMap = AppUtils.getInstance().loadComplaintFilters();
        Log.e("new_desing_tab", " screenType: " + screenType);
        resetAndLoad();
        return rootView;
    }

    /**
     * Starts again from page 1 with the activity's current filter and shows that filter's name.
     * The load is a refresh, so rows kept from an earlier view are replaced, not appended to.
     */
    private void resetAndLoad() {
        ((NewComplaintsActivity) getActivity()).personalLoaded = false;
        page = 1;
        loadTickets(((NewComplaintsActivity) getActivity()).filterId, true);
        ((NewComplaintsActivity) getActivity()).filterText.setText(((NewComplaintsActivity) getActivity()).filterName);
    }

    /**
     * Clears the rows, shows the empty view with a filter-specific message and sets this tab's
     * count to zero in the activity.
     */
    private void showEmptyState() {
        updateEmptyMessage();
        Log.v("issue_refresg", "noTicktFilter");
        tickets.clear();
        adapter.notifyDataSetChanged();
        ((NewComplaintsActivity) getActivity()).filterLayout.setVisibility(View.VISIBLE);
        complaintsList.setVisibility(View.GONE);
        noComplaintsView.setVisibility(View.VISIBLE);

        if (tabIndex == 0) {
            ((NewComplaintsActivity) getActivity()).personalCount = 0;
        } else if (tabIndex == 1) {
            ((NewComplaintsActivity) getActivity()).communityCount = 0;
        }
        ((NewComplaintsActivity) getActivity()).updateIssueCount();
    }

    /**
     * Maps the activity's filterId to an empty-list title; filterId must not be null, because
     * switching on a null String throws.
     */
    private void updateEmptyMessage() {
        String filter = ((NewComplaintsActivity) getActivity()).filterId;
        String mTitle = "";
        int index = -1;

        switch (filter) {
            case "OPEN":
                index = 0;
                break;
            case "IN_PROGRESS":
                index = 1;
                break;
            case "RESOLVED":
                index = 2;
                break;
            case "CLOSED":
                index = 3;
                break;
            case "ON_HOLD":
                index = 4;
                break;
        }
        // Two steps turn the state into a title: for example, "RESOLVED" gives index 2, which
        // gives "No resolved tickets!", while any unlisted id keeps -1 and falls to the default
        // message.
        switch (index) {
            case 0:
                mTitle = "No open tickets";
                break;
            case 1:
                mTitle = "No in progress tickets!";
                break;
            case 2:
                mTitle = "No resolved tickets!";
                break;
            case 3:
                mTitle = "No closed tickets!";
                break;
            case 4:
                mTitle = "No on hold tickets!";
                break;
            default:
                mTitle = "You’ve not raised any Tickets!";
        }
        if (!TextUtils.isEmpty(mTitle)) {
            noTicketTitle.setText(mTitle);
        }
    }

    /**
     * Requests one ticket's details behind a loader; on success it opens the details screen, and
     * otherwise it shows the server's message or a generic error.
     */
    private void fetchTicketDetails(String ticketId) {
        if (ticketId == null) {
            Log.e("ComplaintsFragment", "ticket id is null");
            return;
        }
        Log.v("refresh_ticket_details", "ticketId::" + ticketId);
        ResponseCallback<TicketDetailsWrapper> apiResponse = new ResponseCallback<TicketDetailsWrapper>() {

            @Override
            public void onSuccess(TicketDetailsWrapper wrapper) {
                // A screen left before the answer arrives has no activity to show it on.
                if (getActivity() == null) return;
                Log.v("complaint_list", "Details" + wrapper);
                // Only status 1 counts as success; for any other status the wrapper's message is
                // shown if it is non-empty, else the generic string.
                if (wrapper.getSts() == 1) {
                    openTicketDetails(wrapper);
                } else if (wrapper.getMsg() != null && wrapper.getMsg().length() > 0) {
                    AppUtils.getInstance().showToast(wrapper.getMsg(), getActivity());
                } else {
                    AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), getActivity());
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));

        // Builds the URL as TICKET_URL + id + "/get" and then appends the query string. For
        // example, id 42 becomes .../42/get?societyId=....
        String url = ApiUrls.TICKET_URL + ticketId + "/get";
        ApiRequest<TicketDetailsWrapper> apiRequest =
                new ApiRequest<>(url + AppUtils.getInstance().toQueryString(params),
                        new HashMap<String, String>(), com.android.volley.Request.Method.GET,
                        apiResponse, TicketDetailsWrapper.class);

        // The blocking loader is shown through the activity's fragment manager, so the activity
        // must still be attached when this runs.
        apiRequest.executeWithLoader("Loading...", getActivity().getSupportFragmentManager());
    }

    private void showList() {
        complaintsList.setVisibility(View.VISIBLE);
        noComplaintsView.setVisibility(View.GONE);
    }

    /**
     * Called again on every refresh; the previous scroll listener is removed first, so the
     * RecyclerView only ever has one.
     */
    private void setupListeners() {
        createTicketButton.setOnClickListener(this);
        complaintsList.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessScrollListener2(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                Log.d("scroll_listener", "load_more:");
                // Uses the fragment's own page counter rather than the listener's page argument,
                // so a refresh that resets page to 1 keeps the two in step; for example, after
                // page 1 loads, reaching the end sends page 2 as an appending load.
                ComplaintsFragment.this.page = ComplaintsFragment.this.page + 1;
                loadTickets(((NewComplaintsActivity) getActivity()).filterId, false);
            }
        };
        // Adds the scroll listener to RecyclerView
        complaintsList.addOnScrollListener(scrollListener);
    }

    private void bindViews(View rootView) {
        noComplaintsView = rootView.findViewById(R.id.no_complaints_view);
        complaintsList = rootView.findViewById(R.id.complaintsExplist);
        createTicketButton = rootView.findViewById(R.id.btnCreateTicket);
        noTicketTitle = rootView.findViewById(R.id.noTicketTitleTextView);
        TextView noTicketText = rootView.findViewById(R.id.noTicketTextView);
        setupRecyclerView();
    }

    /**
     * Logs the view event and starts the details screen for a result with request code 1132,
     * passing the details payload under "ticket_details".
     */
    private void openTicketDetails(TicketDetailsWrapper details) {

        Map<String, String> eventParams = new HashMap<>();
        AppUtils.getInstance().logAnalyticsEvent("Ticketing", "ViewTicket", eventParams);

        Intent issueDetailIntent = new Intent(getActivity(),
                TicketDetailsActivity.class);
        issueDetailIntent.putExtra("ticket_details", details.getData());
        startActivityForResult(issueDetailIntent, 1132);
    }

    /**
     * Records the server's total for this tab, replaces the rows on a refresh or appends them
     * otherwise, then shows the list and has the activity update its count.
     */
    private void handleTicketsResponse(TicketsWrapper wrapper, boolean refresh) {
        if (tabIndex == 0) {
            Log.v("check_total_tickets", "Fragment mPersonalCount:" + wrapper.getData().getTotal());
            ((NewComplaintsActivity) getActivity()).personalCount = wrapper.getData().getTotal();
        } else if (tabIndex == 1) {
            Log.e("check_total_tickets", "Fragment mCommunityCount:" + wrapper.getData().getTotal());
            ((NewComplaintsActivity) getActivity()).communityCount = wrapper.getData().getTotal();
        }

        // On a refresh the old rows are dropped first, so page 1 replaces them; without a refresh
        // a second page of 10 is added to the first 10, giving 20 rows.
        if (refresh) {
            clearTickets();
        }
        tickets.addAll(wrapper.getData().getTickets());
        // Switches back from the empty view in case an earlier load had shown it.
        if (tickets.size() > 0) {
            adapter.setItems(tickets);
            showList();
            adapter.notifyDataSetChanged();
            Log.v("complaint_list", "complaints::notify data chnaged");
        }
        ((NewComplaintsActivity) getActivity()).updateIssueCount();
    }

    private void logTicketIds(TicketsWrapper wrapper) {
        for (TicketList ticketList : wrapper.getData().getTickets()) {
            Log.e("actual_ticket_id_live", "Fragment Id:" + ticketList.getTicketId());
        }
    }

    private void setupRecyclerView() {
        // The adapter counts and binds straight from the fragment's tickets field, so changes to
        // that list appear after notifyDataSetChanged.
        adapter = new GenericRecyclerAdapter<TicketList>(tickets) {
            @Override
            public int countItems(GenericRecyclerAdapter<TicketList> adapter) {
                return tickets.size();
            }

            @Override
            public void bindHolder(RecyclerView.ViewHolder viewHolder, GenericRecyclerAdapter<TicketList> adapter, int pos) {
                TicketList item = tickets.get(pos);
                bindTicketItem((TicketViewHolder) viewHolder, pos, item);
            }

            @Override
            public RecyclerView.ViewHolder createHolder(ViewGroup parent, GenericRecyclerAdapter<TicketList> adapter, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.issue_list_item_layout, parent, false);
                return new TicketViewHolder(view);
            }
        };
        layoutManager = new LinearLayoutManager(getActivity());
        complaintsList.setLayoutManager(layoutManager);
        // Row heights vary because descriptions can expand and collapse.
        complaintsList.setHasFixedSize(false);
        adapter.setItems(tickets);
        complaintsList.setItemAnimator(new DefaultItemAnimator());
        complaintsList.setAdapter(adapter);

        adapter.setOnItemClickListener(new GenericRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes tickets directly, and the ticket's id (not the display
                // ticket id) is what the details request uses.
                TicketList ticketList = tickets.get(position);
                openTicket(ticketList.getId(), false);
            }
        });

        // When the view is created again while rows are still held in tickets, they are shown at
        // once instead of waiting for the new request.
        if (tickets.size() > 0) {
            showList();
            complaintsList.getAdapter().notifyDataSetChanged();
            Log.v("refresh_new_data", "if data availavble::");
        } else {
            Log.v("refresh_new_data", " else no data availavble::");
        }
    }

    /**
     * Sets every view's text and visibility on each bind, because holders are reused and would
     * otherwise keep the previous row's state.
     */
    public void bindTicketItem(TicketViewHolder holder, int pos, TicketList ticketList) {
        holder.viewTypeLayout.setVisibility(View.GONE);
        // A 1dp-high divider with a 22dp top margin and zero margins on the other sides, converted
        // to pixels for this screen's density.
        LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        int dpsPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        int dpsBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
        layoutParms.setMargins(dpsPadding, dpsBottomPadding, dpsPadding, dpsPadding);
        holder.locationLine.setLayoutParams(layoutParms);
        holder.descriptionText.setText(ticketList.getDesc());
        // A new listener per bind captures this row's position, so collapsing the description
        // scrolls back to the right row.
        holder.descriptionText.setOnActionListener(new ExpandStateListener(this, pos));

        holder.ticketIdText.setText(getString(R.string.txt_ticket_id) + ticketList.getTicketId());
        holder.categoryText.setText(AppUtils.getInstance().capitalize(ticketList.getCategoryUI()));

        // The subcategory line is hidden when it is null or empty.
        if (TextUtils.isEmpty(ticketList.getSubCategoryUI())) {
            holder.subCategoryText.setVisibility(View.GONE);
        } else {
            holder.subCategoryText.setVisibility(View.VISIBLE);
            holder.subCategoryText.setText(AppUtils.getInstance().capitalize(ticketList.getSubCategoryUI()));
        }

        holder.openDateText.setText(ticketList.getCreatedByString());

        IssueApartment apartment = ticketList.getApartment();

        // A ticket's area takes precedence over its apartment; if it has neither, the location
        // line is hidden.
        if (ticketList.getArea() != null) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(getString(R.string.txt_location) + ticketList.getArea().getName());
        } else if (apartment != null) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(getString(R.string.txt_location) + ticketList.getApartment().getName());
        } else {
            holder.locationText.setVisibility(View.GONE);
        }
        holder.statusText.setText(ticketList.getStateUI());
        holder.ratingBar.setVisibility(View.GONE);

        // For every state other than ALL, the status label is tinted with the colour of the filter
        // entry for its parent state. A missing entry or an unparsable colour throws inside the
        // try, which logs it and leaves the tint unchanged. Without a filter map, a fixed fallback
        // colour is used.
        if (!"ALL".equalsIgnoreCase(ticketList.getParentState())) {
            try {
                if (filterMap != null) {
                    holder.statusText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(filterMap.get(ticketList.getParentStateUI()).getBackground_color())));
                } else {
                    holder.statusText.setBackgroundTintList(ColorStateList.valueOf(DoorAppController.getInstance().getResources().getColor(R.color.color_f78b3e)));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // The rating is shown only for closed tickets with a rating above 0; it was hidden above
        // for every other row.
        if (ApiUrls.TicketState.CLOSED.toString().equalsIgnoreCase(ticketList.getParentState())) {
            if (ticketList.getRating() > 0) {
                holder.ratingBar.setRating(ticketList.getRating());
                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }
        }

        ArrayList<ResidentList> residentList = ticketList.getCreatedByResidentList();
        // The first resident in the list is treated as the creator; the admin label wins over MC,
        // and otherwise the apartment name is appended when it is present and non-empty.
        if (residentList != null && residentList.size() > 0) {
            holder.createdByText.setVisibility(View.VISIBLE);

            ResidentList createdBy = ticketList.getCreatedByResidentList().get(0);
            Log.v("main_list_user_type", "Admin: " + ticketList.getAdmin() + " , getMc:" + ticketList.getMc());
            if (ticketList.getAdmin()) {
                holder.createdByText.setText("Created By : " + createdBy.getPerson().getName() + " , Society ADMIN");
            } else if (ticketList.getMc()) {
                holder.createdByText.setText("Created By : " + createdBy.getPerson().getName() + " , Society MC");
            } else {
                if (createdBy.getApartment() != null && !createdBy.getApartment().getName().isEmpty()) {
                    holder.createdByText.setText("Created By : " + createdBy.getPerson().getName()
                            + " , " + createdBy.getApartment().getName());
                } else {
                    holder.createdByText.setText("Created By : " + createdBy.getPerson().getName());
                }
            }

        } else {
            holder.createdByText.setVisibility(View.GONE);
        }

        TicketAssignee assignee = ticketList.getAssignee();
        // An assignee is shown only when its status is true; otherwise the row shows "NA".
        if (assignee != null && assignee.getStatus()) {
            holder.assigneeText.setText(ticketList.getAssignee().getName());
        } else {
            holder.assigneeText.setText("NA");
        }

        holder.responseCountText.setText(ticketList.getCommentsCount() + getString(R.string.txt_responses));
    }

    /**
     * Either fetches the details now, or stores the id so the next onResume fetches it.
     */
    public void openTicket(String id, boolean openDetailsAfterRefresh) {
        Log.e("tag", "get ticket details");
        if (openDetailsAfterRefresh) {
            pendingTicketRefresh = true;
            pendingTicketId = id;
        } else {
            fetchTicketDetails(id);
        }
    }

    /**
     * Builds the list query (societyId, page, pageSize 10, state and visibilityAll from tabIndex),
     * and on success either hands a non-empty page to handleTicketsResponse or shows the empty
     * state.
     */
    public void loadTickets(String pFilter, boolean refresh) {
        ResponseCallback<TicketsWrapper> apiResponse = new ResponseCallback<TicketsWrapper>() {

            @Override
            public void onSuccess(TicketsWrapper wrapper) {
                // A screen left before the answer arrives has no activity to show it on.
                if (getActivity() == null) return;
                if (wrapper.getSts() == 1) {
                    /* PAGINATION Enabled  */
                    if (wrapper.getData().getTickets().size() > 0) {
                        Log.v("server_response", "actual Size:" + wrapper.getData().getTickets());
                        handleTicketsResponse(wrapper, refresh);
                        logTicketIds(wrapper);
                    } else {
                        /*NO TICKETS AVAILABLE MESSAGE*/
                        if (!refresh && page != 1) return;
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        // A refresh resets the page and installs a fresh scroll listener before the request is
        // built, so the request always asks for page 1.
        if (refresh) {
            page = 1;
            setupListeners();
        }
        Map<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        params.put("page", "" + page);
        params.put("pageSize", "10");
        params.put("state", pFilter);
        if (tabIndex == 0) {
            params.put("visibilityAll", "false");
        } else if (tabIndex == 1) {
            params.put("visibilityAll", "true");
        }
        Log.v("not_refresh_data", "tabIndex:" + tabIndex);
        ApiRequest<TicketsWrapper> apiRequest =
                new ApiRequest<>(ApiUrls.TICKET_LIST_URL + AppUtils.getInstance().toQueryString(params),
                        new HashMap<String, String>(), com.android.volley.Request.Method.GET,
                        apiResponse, TicketsWrapper.class);
        Log.v("fragment_visible", "isFragmentVisible status:" + visibleToUser);
        // Only the tab the user can see puts up a blocking loader; a tab loading in the background
        // requests silently.
        if (visibleToUser) {
            apiRequest.executeWithLoader("Loading...", getActivity().getSupportFragmentManager());
        } else {
            apiRequest.execute();
        }
        Log.v("filter_type_text", "Filter Type:" + pFilter);
    }

    /**
     * Holds one row's views, looked up once when the holder is created and then filled by
     * bindTicketItem on each bind.
     */
    class TicketViewHolder extends RecyclerView.ViewHolder {
        private TextView locationText, statusText, ticketIdText, categoryText, subCategoryText, openDateText, createdByText, assigneeText, responseCountText;
        private ExpandableTextView descriptionText;
        private View locationLine;
        private RelativeLayout viewTypeLayout;
        private AppCompatRatingBar ratingBar;


        public TicketViewHolder(View view) {
            super(view);
            viewTypeLayout = view.findViewById(R.id.rlViewType);
            statusText = view.findViewById(R.id.tvIssueStatus);
            descriptionText = view.findViewById(R.id.viewMoreText);
            LinearLayout mainView = view.findViewById(R.id.llMainView);
            ticketIdText = view.findViewById(R.id.TicketIdtxt);
            openDateText = view.findViewById(R.id.ticketOpenDataTime);

            View mBottomLineView = view.findViewById(R.id.viewBottomLine);

            locationLine = view.findViewById(R.id.locationBottomLineView);
            categoryText = view.findViewById(R.id.categoryTextView);
            subCategoryText = view.findViewById(R.id.subcategoryTextView);
            locationText = view.findViewById(R.id.issueLocationTextVIew);
            createdByText = view.findViewById(R.id.createdNameTxt);
            assigneeText = view.findViewById(R.id.assigneeNametxt);
            responseCountText = view.findViewById(R.id.totalResponseCount);
            ratingBar = view.findViewById(R.id.ratingBar);
        }
    }

    /**
     * Empties the shared list in place and hands the same list back to the adapter, so the adapter
     * keeps reading the live list.
     */
    public void clearTickets() {
        tickets.clear();
        adapter.setItems(tickets);
        adapter.notifyDataSetChanged();
    }

    /**
     * The request code is not checked, so results from both the details screen and the create
     * screen are handled here. An OK result must carry an Intent, and only one with either of the
     * two extras reloads from page 1 with the current filter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            Log.v("on_activity_res", "com fragment-req code:" + requestCode);
            if (data.hasExtra("new_ticket_created")) {
                ((NewComplaintsActivity) getActivity()).personalLoaded = false;
                page = 1;
                loadTickets(((NewComplaintsActivity) getActivity()).filterId, true);
                ((NewComplaintsActivity) getActivity()).filterText.setText(((NewComplaintsActivity) getActivity()).filterName);
                Log.e("on_activity_res", "dfdff new ticket created, refresh list");
            } else if (data.hasExtra("ticket_state_changed")) {
                ((NewComplaintsActivity) getActivity()).personalLoaded = false;
                page = 1;
                loadTickets(((NewComplaintsActivity) getActivity()).filterId, true);
                ((NewComplaintsActivity) getActivity()).filterText.setText(((NewComplaintsActivity) getActivity()).filterName);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.v("on_activity_res", "com fragment-req code: Back" + requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCreateTicket) {
            Map<String, String> params = new HashMap<>();
            AppUtils.getInstance().logAnalyticsEvent("Ticketing", "AddTicket-emptyScreen", params);

            Intent intentRaiseTicket = new Intent(getActivity(), CreateTicketActivity.class);
            startActivityForResult(intentRaiseTicket, 1211);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.v("fragment_visible", "isVisibleToUser:" + isVisibleToUser);
        // Stored before the call to super so that the next loadTickets sees the new visibility.
        visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A deferred ticket is fetched at most once, because both pending fields are cleared after the
     * fetch; if the flag is set with an empty id, nothing is fetched and the flag stays set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingTicketRefresh) {
            if (pendingTicketId != null && pendingTicketId.length() > 0) {
                fetchTicketDetails(pendingTicketId);
                pendingTicketId = null;
                pendingTicketRefresh = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
