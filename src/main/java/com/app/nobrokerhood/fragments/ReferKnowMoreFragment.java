/*
 * Shows referral details as HTML in a WebView. The HTML is taken from the "adminRefMetaData"
 * preference, a JSON string parsed by Gson into AdminReferralData. A non-cancelable progress
 * dialog is tied to the WebView's load progress. When the preference is absent, nothing is loaded
 * and the WebView stays empty.
 */
package com.app.nobrokerhood.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.AdminReferralData;
import com.app.nobrokerhood.utilities.Logger;

import com.google.gson.Gson;

public class ReferKnowMoreFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_know_more, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadReferralData(view);

    }

    private void loadReferralData(View view) {
        // The null default marks a missing preference, which skips loading entirely.
        String metaData = PreferenceStore.getInstance().getString(getContext(), "adminRefMetaData", null);
        if (metaData != null) {
            loadWebContent(view, new Gson().fromJson(metaData, AdminReferralData.class));
        }
    }

    private void loadWebContent(View view, AdminReferralData adminReferralData) {
        try {
            WebView myWebView = view.findViewById(R.id.webview_refer_now);
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Data...");
            progressDialog.setCancelable(false);
            // The description is loaded as inline HTML with no base URL, so it does not resolve
            // relative links against any site.
            myWebView.loadDataWithBaseURL(null, adminReferralData.getReferalDescText(), "text/html", "UTF-8", null);
            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Every update below 100 calls show() (a no-op once showing), and reaching 100
                    // dismisses the dialog.
                    if (newProgress < 100) {
                        progressDialog.show();
                    }
                    if (newProgress == 100) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Failures such as a missing WebView or a null description object are logged, and the
            // screen is left as it is.
            Logger.logException(e);
        }
    }

}
