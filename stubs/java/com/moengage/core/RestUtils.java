// Stand-in for the MoEngage SDK's RestUtils: the base address (SdkConfig.baseUrl, a server on this
// machine), the common request parameters and request creation.
package com.moengage.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.moengage.core.model.RequestParams;
import com.moengage.core.rest.NetworkRequest;
import com.moengage.core.utils.QueryParamsBuilder;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public final class RestUtils {
    private RestUtils() {
    }

    public static Uri.Builder getBaseUriBuilder() {
        return Uri.parse(SdkConfig.getConfig().baseUrl).buildUpon();
    }

    public static NetworkRequest createRequest(Uri uri, NetworkRequest.RequestMethod method, RequestParams params) {
        return new NetworkRequest(uri, method, params.headers);
    }

    /** The identifiers every call carries: the app, the user's unique id and the push token. */
    public static RequestParams getRequestParams(Context context) throws JSONException {
        SharedPrefs prefs = SharedPrefs.getInstance(context);
        Map<String, String> headers = new HashMap<>();
        headers.put("app_id", context.getPackageName());
        QueryParamsBuilder query = new QueryParamsBuilder()
                .addParam("os", "ANDROID")
                .addParam("os_version", String.valueOf(Build.VERSION.SDK_INT));
        if (prefs.getUniqueId() != null) query.addParam("unique_id", prefs.getUniqueId());
        if (prefs.getPushId() != null) query.addParam("push_id", prefs.getPushId());
        return new RequestParams(headers, query);
    }

    public static RequestParams getSyncPayload(Context context) throws JSONException {
        return getRequestParams(context);
    }
}
