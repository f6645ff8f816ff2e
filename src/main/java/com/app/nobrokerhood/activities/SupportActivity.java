package com.app.nobrokerhood.activities;

import android.os.Bundle;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.HybridPageConfig;
import com.app.nobrokerhood.utilities.AppUtils;

/**
 * In-app support and FAQ (shown while the society's FAQ feature is on): the "SUPPORT" hybrid page.
 */
public class SupportActivity extends BaseHybridWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.support_and_help);
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public String getUrl() {
        HybridPageConfig config = AppUtils.getInstance().getHybridPageConfig("SUPPORT");
        // With no "SUPPORT" config, or a config without a web URL, the page gets an empty URL
        // instead of null.
        return config != null && config.getWebUrl() != null ? config.getWebUrl() : "";
    }
}
