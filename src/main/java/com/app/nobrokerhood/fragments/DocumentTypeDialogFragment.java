/*
 * Shows a full-screen dialog listing the document types from AppUtils, with a header whose menu
 * icon closes it. onCreateView builds the list, then onStart stretches the window, clears its
 * background and sets the header title. Because that work sits in onStart, it runs again every
 * time the dialog starts.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.DocumentTypeAdapter;
import com.app.nobrokerhood.models.DocumentTypeModel;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.List;

public class DocumentTypeDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    private View rootView;
    private RecyclerView recyclerView;
    private DocumentTypeAdapter adapter;

    public DocumentTypeDialogFragment() {
    }

    private void setupRecyclerView() {

        recyclerView = rootView.findViewById(R.id.documentTypeRecyclerView);
        List<DocumentTypeModel> list = AppUtils.getInstance().getDocumentTypes();
        // The adapter gets this fragment as its click listener, so its clicks arrive in onClick
        // below.
        adapter = new DocumentTypeAdapter(list, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // Any click whose view id is not the header menu icon falls through the switch unhandled.
        switch (v.getId()) {
            case R.id.iv_menu:
                dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed before any content is set, which requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_document_type, viewGroup, false);
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A match-parent size with a transparent background lets the layout fill the screen
            // without the default dialog frame.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) rootView.findViewById(R.id.rl_header).findViewById(R.id.tv_title_label)).setText("Type of Document");
        ((TextView) rootView.findViewById(R.id.rl_header).findViewById(R.id.tv_title_label)).setTextSize(18);
        // Header wiring lives here rather than in onCreateView, so it is reapplied on every start;
        // the size 18 is in scaled pixels, TextView's default unit.
        rootView.findViewById(R.id.rl_header).findViewById(R.id.iv_menu).setOnClickListener(this);
    }
}
