/*
 * Confirmation dialog that names an apartment and society and, on confirm, asks HomeActivity to
 * redirect chat to that society. onCreateView reads the optional "societyId" and "apartmentId"
 * arguments and resolves a ResidentApartment from them. The apartment id wins, then the society
 * id, then the current society from DoorAppController. onStart then stretches the window to full
 * width, and both buttons dismiss the dialog.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ResidentApartment;

public class ChangeSocietyDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView societyNameTextView, notNowTextView, confirmTextView;
    private View rootView;
    private String societyId, apartmentId;
    private ResidentApartment residentApartment;

    /**
     * A missing bundle or key leaves the field null, which selects the next lookup in
     * onCreateView.
     */
    private void readArguments(){
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.containsKey("societyId")){
                societyId = bundle.getString("societyId");
            }
            if(bundle.containsKey("apartmentId")){
                apartmentId = bundle.getString("apartmentId");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Redirects only when hosted by HomeActivity with a resolved apartment. The label is
            // "apartment, society" for a commercial society and "society, area, apartment"
            // otherwise; the society id goes with it in both cases.
            case R.id.confirmTextView:
                dismiss();
                if(getActivity() != null && getActivity() instanceof HomeActivity){
                    if(residentApartment != null) {
                        if(com.app.nobrokerhood.utilities.AppUtils.isCommercialSociety(residentApartment))
                            ((HomeActivity) getActivity()).handleChatRedirect(residentApartment.getApartment().getName() + ", " + residentApartment.getSociety().getName(), residentApartment.getSociety().getId());
                        else ((HomeActivity) getActivity()).handleChatRedirect(residentApartment.getSociety().getName() + ", " + residentApartment.getArea().getName() + ", " + residentApartment.getApartment().getName(), residentApartment.getSociety().getId());
                    }
                }
                break;
            case R.id.notNowTextView:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before content is added to the window, and onCreateDialog runs
        // before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_society_dialog, container, false);
        societyNameTextView = (TextView) rootView.findViewById(R.id.societyNameTextView);
        readArguments();
        // An apartment id takes precedence over a society id; with neither, the current society is
        // used.
        if(apartmentId != null)
            residentApartment = com.app.nobrokerhood.utilities.AppUtils.getInstance().findApartmentById(getContext(), apartmentId);
        else if(societyId != null)
            residentApartment = com.app.nobrokerhood.utilities.AppUtils.getInstance().findApartmentBySocietyId(getContext(), societyId);
        else residentApartment = com.app.nobrokerhood.utilities.AppUtils.getInstance().findApartmentBySocietyId(getContext(), DoorAppController.getInstance().getCurrentSocietyId());
        // When nothing is resolved, the text view keeps whatever the layout sets.
        if(residentApartment != null)
            societyNameTextView.setText(residentApartment.getApartment().getName() + ", " + residentApartment.getSociety().getName());
        notNowTextView = (TextView) rootView.findViewById(R.id.notNowTextView);
        confirmTextView = (TextView) rootView.findViewById(R.id.confirmTextView);
        notNowTextView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists by onStart, so width is set to match the parent and height to wrap
            // the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
