/*
 * Dialog fragment that shows the account-verified layout and closes itself when its okay button is
 * tapped.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.BaseDialogFragment;

public class UserAccountVerifiedFragment extends BaseDialogFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.activity_user_account_verified, container, false);
        rootView.findViewById(R.id.okayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

}
