/*
 * Shows a list of notice type strings and passes the one tapped to a StringCallback before going
 * back. The strings come from the "notice_type" argument list; when that list is absent or empty,
 * ApiService is asked to fetch them, and onResult rebuilds the list from what the fetch saved in
 * PreferenceStore. onViewCreated reads the arguments before it binds views, so the title is known
 * when the header is set, and before it builds the adapter, so the list is known too. The caller
 * must set a listener with setListener before any item can be tapped.
 */
package com.app.nobrokerhood.admin.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.NoticeTypeAdapter;
import com.app.nobrokerhood.callbacks.StringCallback;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.models.NoticeType;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

public class NoticeTypeFragment extends BaseFragment
        implements View.OnClickListener, ItemActionCallback<Object>, ApiService.ResultCallback {

    private RecyclerView recyclerView;

    private NoticeTypeAdapter adapter;

    private StringCallback listener;

    private ArrayList<String> noticeTypes;

    private String title;

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_notice_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        bindViews(view);
        setupRecyclerView();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            noticeTypes = bundle.getStringArrayList("notice_type");
        }
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title");
        }

        // Falls back to the default title only when no "title" argument was read, because the
        // check can pass only when title is null.
        if (title == null && TextUtils.isEmpty(title)) {
            title = getString(R.string.title_notice_type);
        }
        // With no types passed in, they are fetched and the list is rebuilt in onResult from
        // the types the fetch stores.
        if (noticeTypes == null || noticeTypes.size() == 0) {
            ApiService apiService = new ApiService();
            apiService.setCallback(this);
            apiService.getNoticeTypes(getContext());
        }
    }

    private void setupRecyclerView() {
        // An empty list replaces missing arguments, so the adapter is never built on null.
        // onResult calls this method again, and each call builds a new adapter over the current
        // noticeTypes and sets this fragment as its listener again.
        if (noticeTypes == null) {
            noticeTypes = new ArrayList<>();
        }
        adapter = new NoticeTypeAdapter(getActivity(), noticeTypes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    private void bindViews(View view) {

        view.findViewById(R.id.imageBack).setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler_view_notice_type);

        TextView textTitle = view.findViewById(R.id.textTitle);

        textTitle.setText(title);

    }

    @Override
    public void onClick(View v) {
        // The back button leaves the screen without calling the listener, so the caller gets no
        // value.
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    @Override
    public void onItemAction(Object object, View view, int type) {
        // The third argument is used as the index into noticeTypes. listener is used without a
        // null check, so setListener must have been called before any item is tapped.
        listener.onValue(noticeTypes.get(type));
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object result, String screen) {
        // The fetch stores the types under "notice_type" and reports only "", so they are read
        // back from there.
        NoticeType stored = new Gson().fromJson(PreferenceStore.getInstance().getString(getContext(), "notice_type", ""), NoticeType.class);
        if (stored != null && stored.getNoticeTypeMap() != null) {
            // Only the map's values become the list, in the map's iteration order, and the keys
            // are dropped. If nothing usable was stored, the earlier list is kept and shown again.
            noticeTypes = new ArrayList<>(stored.getNoticeTypeMap().values());
        }
        setupRecyclerView();
    }
}
