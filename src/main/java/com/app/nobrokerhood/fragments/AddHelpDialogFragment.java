/*
 * Shows a full-screen, title-less dialog listing daily-help services from AppUtils' daily help
 * list, leaving out entries marked hidden. onCreateView reads the bundle flag and wires the header
 * and search. It then creates the adapter and loads the list, an order loadHelpers needs because
 * it notifies the RecyclerView's adapter. Typing in the search box refilters the full list by
 * display name. The search icon and back arrow open and close the search bar with a circular
 * reveal on API 21 and later.
 */
package com.app.nobrokerhood.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.DailyHelpServiceAdapter;
import com.app.nobrokerhood.models.MyDailyHelpInviteModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddHelpDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private RecyclerView invitePersonRecyclerView;
    private View rootView;
    private RelativeLayout rootLayout;
    private DailyHelpServiceAdapter helpAdapter;
    private EditText searchEditText;
    /**
     * Full list of visible services. The search filter always reads from it and hands the adapter
     * a new filtered list, so clearing the query restores every entry.
     */
    private List<MyDailyHelpInviteModel> helpList=new ArrayList<>();
    /**
     * Set from the "bundleItem" argument; stays false when that argument is absent.
     */
    public boolean fromBundle=false;
    private void setupHeader() {
        View customsheerHeader=rootView.findViewById(R.id.scheduleHelpHeader);
        // The back arrow dismisses the dialog; the header title is fixed text.
        customsheerHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                dismiss();
            }
        });
        ((TextView)customsheerHeader.findViewById(R.id.screenTitle)).setText("Add a New Service");

    }
    private void setupRecycler(){
         // The adapter starts over helpList while it is still empty; loadHelpers fills it
         // afterwards.
         helpAdapter = new DailyHelpServiceAdapter(helpList,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        invitePersonRecyclerView.setLayoutManager(layoutManager);
        invitePersonRecyclerView.setItemAnimator(new DefaultItemAnimator());
        invitePersonRecyclerView.setAdapter(helpAdapter);
    }
    private void setupSearch(){
        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        ImageView searchImageView = rootView.findViewById(R.id.searchImageView);

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the soft keyboard is hidden, it is toggled and the field's focus cleared;
                // otherwise the field takes focus. The search bar is shown either way.
                if (!AppUtils.isSoftKeyboardShown(getActivity())) {
                    AppUtils.getInstance().toggleKeyboard(searchEditText);
                    searchEditText.clearFocus();
                } else {
                    searchEditText.requestFocus();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealSearchBar(rootView.findViewById(R.id.searchRelativeLayout).getId(), 1,
                            false, true, true);
                } else {
                    rootView.findViewById(R.id.searchRelativeLayout).setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-insensitive substring match on the display name; an empty query matches
                // everything, since every string contains "". Example: the query "COOK" keeps
                // "Home Cook". Display names must be non-null, or toLowerCase throws.
                List<MyDailyHelpInviteModel> tempModels = new ArrayList<>();
                String query = s.toString();
                for (MyDailyHelpInviteModel model : helpList) {
                    if (model.getDisplay_name().toLowerCase().contains(query.toLowerCase())) {
                        tempModels.add(model);
                    }
                }
                helpAdapter.setItems(tempModels);
                helpAdapter.notifyDataSetChanged();
            }
        });

        ImageView backButton = rootView.findViewById(R.id.back_search_image_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the bar, then clears the query, which rebuilds the full list
                // through the watcher, and toggles the keyboard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.error("Robin", "onClick: inside if");
                    revealSearchBar(rootView.findViewById(R.id.searchRelativeLayout).getId(),
                            1, false, true, false);
                } else {
                    rootView.findViewById(R.id.searchRelativeLayout).setVisibility(View.GONE);
                    Logger.error("Robin", "onClick: inside else");
                }
                searchEditText.setText("");
                searchEditText.clearFocus();
                AppUtils.getInstance().toggleKeyboard(searchEditText);
            }
        });
    }

    private void loadHelpers(){
        // Only entries whose isHide() is false are added. The adapter is reached through the
        // RecyclerView, so setupRecycler must have run first.
        List<MyDailyHelpInviteModel> allList = AppUtils.getInstance().getDailyHelpList();
        List<MyDailyHelpInviteModel>visableList=new ArrayList<>();
        for(MyDailyHelpInviteModel model:allList){
            if(!model.isHide()){
                visableList.add(model);
            }
        }
        helpList.addAll(visableList);
        invitePersonRecyclerView.getAdapter().notifyDataSetChanged();

    }
private void getBundleData(){
    if (getArguments() != null && getArguments().containsKey("bundleItem")) {
        fromBundle = getArguments().getBoolean("bundleItem");
    }
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_new_help_dialog, container, false);
        invitePersonRecyclerView = rootView.findViewById(R.id.invitePersonTypeRecyclerView);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootRelativeLayout);
        rootLayout.setOnClickListener(this);
        ImageView closeButton = (ImageView) rootView.findViewById(R.id.closeBottomSheetImageView);
        getBundleData();
        setupHeader();
        setupSearch();
        setupRecycler();
        loadHelpers();
        return rootView;
    }
    /**
     * The radius grows from 0 to endRadius when showing and shrinks back when hiding, over 220 ms.
     * The centre sits at the adjusted width across and half the height down, or at y 1 with twice
     * the radius when directionFromTop. Example: a width of 1000 with minRadius above 0 and a 48
     * px button minimum loses 48 - 24 = 24, giving 976 before the optional overflow subtraction.
     */
    public  void revealSearchBar(final int viewId, int minRadius, boolean directionFromTop,
                                       boolean ignorePreLollipop, final boolean show) {
        final View target = rootView.findViewById(viewId);
        int w = target.getWidth();

        if (minRadius > 0)
            w -= (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)
                    - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);


        if (ignorePreLollipop)
            w -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        int x = w;
        int y = target.getHeight() / 2;

        int endRadius = w;

        if (directionFromTop) {
            y = 1;
            endRadius = 2 * w;
        }


        Animator animator;

        // ViewAnimationUtils.createCircularReveal requires API 21, which is why the callers check
        // the version first.
        if (show)
            animator = ViewAnimationUtils.createCircularReveal(target, x, y, 0.0F, endRadius);
        else
            animator = ViewAnimationUtils.createCircularReveal(target, x, y, endRadius, 0.0F);

        animator.setDuration(220L);
        // GONE is applied only after a hide animation ends, so the shrinking circle stays visible.
        // A show sets VISIBLE before start, so the reveal is drawn.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    super.onAnimationEnd(animation);
                    target.setVisibility(View.GONE);
                }
            }
        });
        if (show)
            target.setVisibility(View.VISIBLE);
        animator.start();

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog  dialog = super.onCreateDialog(savedInstanceState);
        // No-title must be requested before content is added, so it is done while the dialog is
        // being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return  dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window is sized in onStart, once the dialog window exists, to fill the screen. The
        // transparent background leaves the layout's own background visible.
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
