// Stand-in for the MoEngage SDK's local repository: the SDK's stored values for one config.
package com.moengage.core.internal.repository.local;

import android.content.Context;

import com.moengage.core.SdkConfig;
import com.moengage.core.SharedPrefs;

public class LocalRepository {
    public final SharedPrefs prefs;
    public final SdkConfig config;

    public LocalRepository(Context context, SdkConfig config) {
        this.prefs = SharedPrefs.getInstance(context);
        this.config = config;
    }
}
