// Stand-in for the Paytm payment SDK's assist panel shown under the payment page: a strip that a
// swipe up expands and a swipe down collapses.
package com.paytm.pgsdk.assist.common;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.paytm.pgsdk.assist.bridge.WebViewBridge;

/**
 * A plain grey text strip whose minimum height becomes a third of the screen height on swipe up
 * and zero on swipe down.
 */
public class PaymentFragment extends Fragment {
    private WebViewBridge bridge;
    private WebView webView;
    private TextView panel;

    public static PaymentFragment newInstance(WebViewBridge bridge, Integer containerId, WebView webView) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.bridge = bridge;
        fragment.webView = webView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = new TextView(inflater.getContext());
        panel.setBackgroundColor(Color.DKGRAY);
        panel.setTextColor(Color.WHITE);
        panel.setText("Payment assist");
        return panel;
    }

    public void onSwipeUp() {
        if (panel != null) panel.setMinHeight(panel.getResources().getDisplayMetrics().heightPixels / 3);
    }

    public void onSwipeDown() {
        if (panel != null) panel.setMinHeight(0);
    }
}
