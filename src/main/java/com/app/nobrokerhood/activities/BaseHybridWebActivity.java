package com.app.nobrokerhood.activities;

import android.os.Bundle;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.HybridWebFragment;

/**
 * A screen that shows one web page in a HybridWebFragment. Subclasses give the page and say
 * whether the action bar shows; back goes through the page's own history first.
 */
public abstract class BaseHybridWebActivity extends ScreenshotFeedbackActivity {

    protected HybridWebFragment webFragment;

    public abstract boolean isToolbarVisible();

    public abstract String getUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_base_hybrid_web);
        // Without an action bar there is nothing to hide.
        if (getSupportActionBar() != null && !isToolbarVisible()) {
            getSupportActionBar().hide();
        }
        // getUrl is read once here. A later change does not reload the page.
        webFragment = HybridWebFragment.newInstance(getUrl());
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, webFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // While the fragment is added, back always goes to it and follows the page's history
        // first. The activity's own back runs only when the fragment is not added.
        if (webFragment != null && webFragment.isAdded()) {
            webFragment.handleBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
