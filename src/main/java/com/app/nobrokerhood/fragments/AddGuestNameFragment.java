/*
 * Shows a dialog that asks for a guest's name and phone number. onCreateView inflates the layout,
 * looks up the views, attaches the click handlers and then pre-fills the phone field from a
 * Contact passed in the "bundleItem" argument, if there is one. Tapping add validates both fields
 * and, when they pass, writes the name onto that Contact before closing the dialog; cancel just
 * closes it. On every dismissal, each CallLogFragment in the host activity's fragment manager is
 * told through its OnDismissListener.
 */
package com.app.nobrokerhood.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.PhoneNumberTextWatcher;

import java.util.HashMap;
import java.util.List;

public class AddGuestNameFragment extends BaseDialogFragment implements View.OnClickListener{
    private View rootView;
    private TextView cancelTextView;
    private TextView addTextView;
    private EditText nameEditText;
    private EditText phoneEditText;
    /**
     * Start empty and are overwritten by validateInputs on each add tap, so they hold the last
     * values checked.
     */
    private String  guestName ="";
    private String  guestPhone ="";
    private Contact contact;

    private void bindListeners() {
        addTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    private void findViews() {
        cancelTextView = (TextView) rootView.findViewById(R.id.cancelTextView);
        addTextView = (TextView) rootView.findViewById(R.id.addTextView);
         nameEditText = (EditText) rootView.findViewById(R.id.nameEditText);
         phoneEditText = (EditText) rootView.findViewById(R.id.phoneEditText);
         // The watcher is attached before getBundleData runs, so a pre-filled number also passes
         // through it.
         phoneEditText.addTextChangedListener(new PhoneNumberTextWatcher(phoneEditText));
    }

    /**
     * Stops at the first failing field and sets an error on it. The name must be non-empty after
     * trimming. The phone must be non-empty and at least 10 characters as shown in the field, so
     * "98765" fails with length 5.
     */
    private boolean validateInputs(){
        guestName = ""+nameEditText.getText().toString().trim();
        guestPhone =""+phoneEditText.getText().toString().trim();

        if(!AppUtils.isNotEmpty(guestName)){
            nameEditText.setError("Name is not valid");
            return false;
        } else if(!AppUtils.isNotEmpty(guestPhone) || guestPhone.length()<10){
            phoneEditText.setError("Phone is not valid");
            return false;
        }
        return true;
    }
    private void getBundleData() {
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("bundleItem")){
            contact = bundle.getParcelable("bundleItem");
            // Goes ahead only if the phone list exists, is non-empty and has a non-null first
            // entry; otherwise the phone field stays editable and empty.
            if(contact.getPhoneList()!=null && contact.getPhoneList().size()>0 && contact.getPhoneList().get(0)!=null){
                String phone =contact.getPhoneList().get(0);
                // keep only the last 10 digits
                if(phone.length()>=10)
                    phone= phone.substring(phone.length()-10);
                // For example, "+919876543210" (13 characters) becomes substring(3), "9876543210".
                // A number shorter than 10 characters is shown unchanged, and validateInputs then
                // rejects it.
                phoneEditText.setText(phone);
                // Disabling the field and removing its focus stops the user from editing a number
                // that came from the contact.
                phoneEditText.setEnabled(false);
                phoneEditText.setFocusable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addTextView) {
            // Logged on every add tap, before validation, so failed attempts are counted too.
            AppUtils.getInstance().logAnalyticsEvent("InviteGuest","AddGuestName-callLogs", new HashMap<String, Object>());
            if(validateInputs()){
                // contact is set only from the "bundleItem" argument; without it there is none to name.
                if(contact != null)
                    contact.setName(guestName);
                dismiss();
            }

        }
        else if(id ==R.id.cancelTextView){
            dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // hide the title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_log_name_fragment_dialog, container, false);
        findViews();
        bindListeners();
        getBundleData();

        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDismiss(final DialogInterface dialog){
        // Casts the host to ScreenshotFeedbackActivity, so this dialog works only inside that
        // activity. Each CallLogFragment found is cast to DialogInterface.OnDismissListener and
        // told before super.onDismiss runs.
        List<Fragment> fragmentList = ((ScreenshotFeedbackActivity) getActivity()).getSupportFragmentManager()
                .getFragments();
        if(fragmentList!=null && fragmentList.size()>0){
            for (Fragment fragment : fragmentList){
                if(fragment instanceof CallLogFragment){
                    ((DialogInterface.OnDismissListener) fragment).onDismiss(dialog);
                }
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() != null) {
            // Done in onStart because the dialog window exists by then. The window fills the
            // width, wraps the height and gets a transparent background, so only the layout's own
            // background shows.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }
}
