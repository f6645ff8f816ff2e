/*
 * Builds the "refer a society" screen: a header, a banner, a refer-now button, and an embedded
 * ReferFormFragment. When the view is created, the fragment stores itself in a static field and
 * reads its login flag. It then replaces the form container with a new ReferFormFragment carrying
 * person, society and login values. Finally, it fills the banner either from fixed login-flow
 * strings or from the cached AdminReferralData JSON. Close goes back and logs an event. Refer-now
 * either backs out to an open referral or contacts screen or calls the ReferralListener.
 */
package com.app.nobrokerhood.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.AdminReferralData;
import com.app.nobrokerhood.utilities.AppUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

public class ReferSocietyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set through setListener; while null, a refer-now click that finds no referral screen does
     * nothing.
     */
    private ReferralListener listener;
    private boolean isNotInDialog = true;
    private boolean isFromLogin = false;
    private TextView titleText;
    private ImageView backgroundImage;

    /**
     * Points at the most recently created view of this fragment; this class never clears it.
     */
    public static ReferSocietyFragment instance;

    private void readArguments() {
        final Bundle args = getArguments();

        if (args != null) {
            isFromLogin = args.getBoolean("bundle_is_from_login", false);
        }
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.tv_header_text);
        ImageView closeButton = view.findViewById(R.id.iv_back);
        TextView refer_now = view.findViewById(R.id.button_refer_now);
        backgroundImage = view.findViewById(R.id.image_bg_reward);
        titleText.setText(getString(R.string.refer_a_society));

        closeButton.setOnClickListener(this);
        refer_now.setOnClickListener(this);
    }

    // Goes back to an already open referral screen if there is one, else tells the listener.
    private void handleReferNowClick() {
        // Each non-matching fragment before a match sets the flag true, and a match sets it false
        // and stops. With fragments [A, ContactsFragment], A sets true, ContactsFragment triggers
        // back and sets false, so no listener call follows. An empty list keeps the value from the
        // previous click, which starts as true.
        for (Fragment frag : Objects.requireNonNull(getActivity()).getSupportFragmentManager().getFragments()) {
            if (frag instanceof ReferKnowMoreFragment || frag instanceof ContactsFragment) {
                getActivity().onBackPressed();
                isNotInDialog = false;
                break;
            }
            isNotInDialog = true;

        }
        if (isNotInDialog)
            notifyListener();

    }

    private void notifyListener() {
        if (listener != null) {
            listener.onReferralDone();
        }
    }

    public void setListener(ReferralListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Objects.requireNonNull(getActivity()).onBackPressed();
                // The close event is logged after the back press has been requested.
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "rf_close", new HashMap<>());
                break;

            case R.id.button_refer_now:
                handleReferNowClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_society, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        instance = this;
        // The login flag must be read before addReferFormFragment so the embedded form receives
        // the right value.
        readArguments();
        addReferFormFragment();
        AppUtils.getInstance().logAnalyticsEvent("AdminApp", "rf_open", new HashMap<>());

        String metaData = PreferenceStore.getInstance().getString(getContext(), "adminRefMetaData", null);
        if (metaData != null) {
            bindReferralData(view, new Gson().fromJson(metaData, AdminReferralData.class));
        } else {
            bindReferralData(view, null);
        }
    }

    private void bindReferralData(View view, AdminReferralData adminReferralData) {

        TextView mainText = view.findViewById(R.id.text_refer_more);
        TextView subText = view.findViewById(R.id.text_refer_subtitle);
        readArguments();
        // The login flow ignores cached data and uses fixed strings and the bundled image instead.
        if (isFromLogin) {
            mainText.setText(R.string.want_to_register_your_society);
            subText.setText(R.string.refer_society_and_earn);
            backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.refer_image));
            titleText.setText(R.string.register_your_society);
        } else if (adminReferralData != null) {
            mainText.setText(adminReferralData.getReferalAdInnerBannerBigText());
            subText.setText(adminReferralData.getReferalAdInnerBannerSmallText());

            // A colour string that Color.parseColor cannot read throws here, since nothing in this
            // method catches it.
            mainText.setTextColor(Color.parseColor(adminReferralData.getReferalAdInnerBannerBigTextColorHex()));
            subText.setTextColor(Color.parseColor(adminReferralData.getReferalAdInnerBannerSmallTextColorHex()));
        }

    }

    private void addReferFormFragment() {
        Fragment fragment = new ReferFormFragment();
        Bundle bundle = new Bundle();
        // With no stored user, the form receives an empty person id.
        String person_id = AppUtils.getInstance().getStoredUser(getActivity()) != null ? AppUtils.getInstance().getStoredUser(getActivity()).getPerson().getId() : "";
        bundle.putString("bundle_person_id", person_id);
        bundle.putString("bundle_society_id", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        bundle.putBoolean("bundle_is_from_login", isFromLogin);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        // The form goes through the activity's fragment manager into the container inside this
        // fragment's layout, replacing whatever that container held.
        fragmentTransaction.replace(R.id.framelayout_Refer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Called when refer-now is tapped and no referral or contacts fragment is present in the
     * activity.
     */
    public interface ReferralListener {
        void onReferralDone();
    }

}
