// Stand-in for the Paytm payment SDK's assist bridge between the payment page and the assist panel.
package com.paytm.pgsdk.assist.bridge;

import android.app.Activity;

public class WebViewBridge {
    public final Activity activity;

    public WebViewBridge(Activity activity) {
        this.activity = activity;
    }
}
