// Stand-in for the MoEngage SDK's core local source: the SDK's stored values for one config.
package com.moengage.core.internal.repository.core.local;

import android.content.Context;

import com.moengage.core.SdkConfig;
import com.moengage.core.SharedPrefs;

public class LocalDataSource {
    public final SharedPrefs prefs;
    public final SdkConfig config;

    public LocalDataSource(Context context, SdkConfig config) {
        this.prefs = SharedPrefs.getInstance(context);
        this.config = config;
    }
}
