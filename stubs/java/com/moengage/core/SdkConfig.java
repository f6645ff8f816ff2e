// Stand-in for the MoEngage SDK's configuration. baseUrl is the setting that points the SDK's
// server calls (geofences, push-amp inbox, in-app campaigns) at a server on this machine, never the maker's host:
// system property moengage.base.url, else the backend stand-in, http://127.0.0.1:18080/.
// In-apps show through InAppHelper.showInApp, which the in-app controller calls on each screen (it
// has no lifecycle display of its own): isLifecycleInAppOptedOut is on.
package com.moengage.core;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {
    private static final SdkConfig config = new SdkConfig();

    public String baseUrl = System.getProperty("moengage.base.url", "http://127.0.0.1:18080/");
    public List<String> blockedInAppScreens = new ArrayList<>();
    public boolean isLifecycleInAppOptedOut = true;

    public static SdkConfig getConfig() {
        return config;
    }
}
