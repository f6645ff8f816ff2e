package com.app.nobrokerhood.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ChangePasswordActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Shown by HomeActivity after a sign-in with an e-mail OTP (the "forgot password" way in): offers
 * to set a new password now, through ChangePasswordActivity, or later.
 */
public class ResetPasswordSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password_sheet, container, false);
        view.findViewById(R.id.buttonResetPassword).setOnClickListener(this);
        view.findViewById(R.id.buttonLater).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonResetPassword) {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
        }
        dismiss();
    }
}
