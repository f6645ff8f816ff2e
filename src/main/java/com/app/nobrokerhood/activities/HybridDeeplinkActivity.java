package com.app.nobrokerhood.activities;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a deep link that a web page serves (hybrid keywords, PDFs, images) in the web screen.
 */
public class HybridDeeplinkActivity extends BaseHybridWebActivity {

    /**
     * The link travels as the "deeplink" extra. getUrl reads it back and gets null if it was never
     * set.
     */
    public static void launch(Context context, String deeplink) {
        Intent intent = new Intent(context, HybridDeeplinkActivity.class);
        intent.putExtra("deeplink", deeplink);
        context.startActivity(intent);
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public String getUrl() {
        return getIntent().getStringExtra("deeplink");
    }
}
