// Stand-in for the Paytm payment SDK's assist settings. SERVER is the setting that points the
// assist calls at a server on this machine instead of the maker's host: system property
// paytm.server.url, else the backend stand-in, http://127.0.0.1:18080/.
package com.paytm.pgsdk.assist.common;

import android.net.Uri;

public class AssistSettings {
    public static String SERVER = System.getProperty("paytm.server.url", "http://127.0.0.1:18080/");

    private boolean assistEnabled;
    private boolean smsEnabled;
    private String packageName;
    private String sessionId;
    private String appVersion;
    private String merchantId;

    /** The given address's path and query on the configured server. */
    public static String onServer(String url) {
        Uri uri = Uri.parse(url);
        return SERVER.replaceAll("/+$", "") + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    public void setAssistEnabled(boolean assistEnabled) {
        this.assistEnabled = assistEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public void setAppInfo(String packageName, String sessionId, String appVersion) {
        this.packageName = packageName;
        this.sessionId = sessionId;
        this.appVersion = appVersion;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
