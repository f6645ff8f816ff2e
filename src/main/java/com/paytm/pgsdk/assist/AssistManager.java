/*
 * Drives a WebView-based payment assist flow. init stores the caller's values in this instance and
 * in static flags, exposes this object to page JavaScript as "Android" and creates a
 * WebViewBridge. startAssist posts the merchant id on a background thread; once a response body
 * arrives, it returns to the UI thread. There, updateSmsState uses the sms flag to decide whether
 * to start the loader service, add a PaymentFragment into the container and mark AssistSettings
 * enabled or disabled. init must run before startAssist, because both the worker thread and the UI
 * steps read activity, settings, merchantId and containerId. Page scripts can also call sendEvent
 * to rebroadcast named events through the activity.
 */
package com.paytm.pgsdk.assist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;
import com.paytm.pgsdk.easypay.utils.EasypayLoaderService;
import com.paytm.pgsdk.assist.common.AssistSettings;
import com.paytm.pgsdk.assist.common.PaymentFragment;
import com.paytm.pgsdk.assist.bridge.WebViewBridge;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.HashMap;

public class AssistManager implements EasypayLoaderService.LoaderListener {

    /**
     * This endpoint is passed through AssistSettings.onServer before each request.
     */
    final private static String URL = "https://securegw.paytm.in/merchant-settlement-service/paytmAssist/enable";

    public WebView webView = null;
    public WebViewBridge bridge;

    protected Activity activity;

    private AssistSettings settings;
    private Integer containerId;
    private String sessionId;
    private String merchantId;

    private PaymentFragment fragment;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AssistManager instance;
    /**
     * These flags are static, so the values from the latest init apply to every instance; the
     * loader service gets their AND as its enableEasyPay extra.
     */
    private static boolean easyPayEnabled = true;
    private static boolean smsEnabled = true;
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Checks this.activity rather than the argument; init assigns the field before calling this,
     * so the bridge gets created there.
     */
    private void initBridge(Activity activity) {
        if (this.activity != null) {
            bridge = new WebViewBridge(this.activity);
        }
    }

    private void setWebView(WebView webView) {
        this.webView = webView;
    }

    public PaymentFragment getFragment() {
        return fragment;
    }

    public WebViewBridge getBridge() {
        return bridge;
    }

    public WebView getWebView() {
        return webView;
    }

    public AssistSettings getSettings() {
        return settings;
    }

    public void setFragment(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    public void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    /**
     * The blocking OkHttp execute runs on a new thread, off the UI thread. Nothing is sent when
     * merchantId is null, and any exception is swallowed, so a failed call means updateSmsState
     * never runs.
     */
    private void enableAssist() {
        Thread enableAssistThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (merchantId != null) {
                    try {
                        final HashMap<String, String> requestBody = new HashMap<>();
                        requestBody.put("mid", merchantId);

                        OkHttpClient client = new OkHttpClient();

                        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                        // Gson serializes the map, so the body is a JSON object with a single
                        // "mid" key holding the merchant id.
                        RequestBody body = RequestBody.create(mediaType, new GsonBuilder().create().toJson(requestBody));
                        Request enableRequest = new Request.Builder()
                                .url(AssistSettings.onServer(URL))
                                .post(body)
                                .build();
                        Call enableCall = client.newCall(enableRequest);
                        Response response = enableCall.execute();

                        // Any response with a body counts as success, whatever its status code.
                        if (response.body() != null && activity != null) {
                            // updateSmsState adds a fragment, so it is posted back to the UI
                            // thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateSmsState();
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        enableAssistThread.start();
    }

    private void startEasyPayService() {
        EasypayLoaderService loaderService = new EasypayLoaderService(this);
        if (appContext != null) {
            Intent intent = new Intent(activity, EasypayLoaderService.class);
            // The extra is true only when both init flags are true; for example, easyPay true with
            // sms false sends false.
            intent.putExtra("enableEasyPay", easyPayEnabled && smsEnabled);
            appContext.startService(intent);
        }
        loaderService.setLoaderListener(new EasypayLoaderService.LoaderListener() {
        });
    }

    /**
     * Skipped while the activity is finishing. commitAllowingStateLoss lets the add go through
     * even after the activity has saved its state. An exception from getPackageInfo is dropped
     * after the fragment may already have been added.
     */
    private void showFragment() {
        try {
            if (!activity.isFinishing()) {
                setFragment(fragment = PaymentFragment.newInstance(bridge, containerId, webView));
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(containerId, fragment);
                ft.commitAllowingStateLoss();

                String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

                settings.setAssistEnabled(true);
                settings.setAppInfo(activity.getPackageName(), sessionId, version);
                settings.setMerchantId(merchantId);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The first two branches act the same, so when smsEnabled is true the service starts and the
     * fragment shows whether or not READ_SMS is granted; only smsEnabled false reaches the last
     * branch.
     */
    private void updateSmsState() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED && smsEnabled) {
            // SMS permission granted, so start loader
            startEasyPayService();
            settings.setSmsEnabled(true);
            showFragment();
            try {
                String version = activity
                        .getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName;
                settings.setAssistEnabled(true);
                settings.setAppInfo(activity.getPackageName(), sessionId, version);
            } catch (Exception ex) {
                // swallow
            }
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && smsEnabled) {
            // SMS permission not granted
            startEasyPayService();
            settings.setSmsEnabled(true);
            showFragment();
            try {
                String version = activity
                        .getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName;
                settings.setAssistEnabled(true);
                settings.setAppInfo(activity.getPackageName(), sessionId, version);
            } catch (Exception ex) {
                // swallow
            }
        } else {
            // With SMS disabled, assist is marked off: no service is started and no fragment is
            // shown, but the app info is still recorded.
            try {
                String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                // since not allowed to access sms
                settings.setAssistEnabled(false);
                settings.setAppInfo(activity.getPackageName(), sessionId, version);
            } catch (Exception e) {

            }
        }
    }

    public static AssistManager getInstance() {
        if (instance == null) {
            instance = new AssistManager();
        }
        return instance;
    }

    public void startAssist() {
        enableAssist();
    }

    /**
     * Always returns true. Passing null for either Boolean flag throws NullPointerException when
     * it is unboxed into the static fields.
     */
    @SuppressLint("JavascriptInterface")
    public boolean init(final Context context, final Boolean easyPayEnable, final Boolean smsAccess, Integer containerId, final WebView webView, Activity context2, String sessionId, String merchantId) {
        // initialising the variables.
        easyPayEnabled = easyPayEnable;
        smsEnabled = smsAccess;

        setWebView(webView);
        setAppContext(context);
        setContainerId(containerId);

        this.sessionId = sessionId;

        this.settings = new AssistSettings();

        this.containerId = containerId;
        this.activity = context2;
        this.merchantId = merchantId;

        // The JavaScript interface is added only on API 17 and later, where only
        // @JavascriptInterface methods such as sendEvent are visible to the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "Android");
        }

        initBridge(activity);

        return true;
    }

    @JavascriptInterface
    public void sendEvent(String eventName, String data0, String data1) {
        // Called from page JavaScript; the three arguments go into the broadcast as extras, and it
        // is sent through the activity that init stored.
        Intent intent = new Intent();
        intent.setAction("com.paytm.com.paytm.pgsdk.easypay.CUSTOM_EVENT");
        intent.putExtra("eventName", eventName);
        intent.putExtra("data0", data0);
        intent.putExtra("data1", data1);
        activity.sendBroadcast(intent);
    }
}
