// Stand-in for the MoEngage SDK's rich landing screen: shows the page named in the "gcm_webUrl" extra.
package com.moe.pushlibrary.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MoEActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("gcm_webUrl");
        if (url != null) webView.loadUrl(url);
    }
}
