/*
 * A screen that hosts a WebView page and joins it to native features in both directions. It
 * registers itself as the page's JavaScript interface "AndroidApp", so page scripts call its
 * @JavascriptInterface methods on a background thread, and it answers by running
 * window.mobile.dispatchEvent(...) in the page through javascript: URLs. onViewCreated reads the
 * arguments, finds the views, configures and loads the WebView, then wires the buttons, in that
 * order. The shared flag nativeBackEnabled decides whether back steps through WebView history or
 * goes to the page as a BACK event, and it also gates most data events. File picking, downloads,
 * image sharing and UPI payments finish later through request codes matched in
 * onRequestPermissionsResult and onActivityResult.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.app.AppContextHolder;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ActivityCreatePolls;
import com.app.nobrokerhood.activities.BaseHybridWebActivity;
import com.app.nobrokerhood.activities.ChatActivity;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.app.RingtonePlayer;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.ThreadActionListener;
import com.app.nobrokerhood.models.ConsentData;
import com.app.nobrokerhood.models.NbWebResource;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.TokenData;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.models.WebViewEvents;
import com.app.nobrokerhood.models.WebViewTransitionToken;
import com.app.nobrokerhood.receivers.NetworkStateReceiver;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.BiometricAuthHelper;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.PaytmPayment;
import com.app.nobrokerhood.utilities.ResourceCache;
import com.app.nobrokerhood.utilities.UpiPaymentHelper;
import com.app.nobrokerhood.utilities.LocationHelper;
import com.app.nobrokerhood.utilities.RazorPayHelper;
import com.app.nobrokerhood.utilities.RazorPayPaymentActivity;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.bumptech.glide.Glide;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.PaymentData;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class HybridWebFragment extends BaseFragment implements
        NetworkStateReceiver.NetworkListener, UpiPaymentHelper.UpiPaymentListener, ApiService.ResultCallback,
        ConsentDialogFragment.ConsentUpdateListener {
    private RelativeLayout loaderLayout;
    private RelativeLayout errorLayout;
    private Button closeButton;
    private Button retryButton;
    private TextView errorMessageView;
    /**
     * url comes from the "URL" argument and is the screen's start address; getUrl returns it, and
     * the loader, error and cookie rules read their query flags from it rather than from whichever
     * page is showing. token keeps the stored token when the start URL asks for one.
     */
    private String url = "", token = "";
    /**
     * nativeBackEnabled starts true, so back walks WebView history. showLoader(false) or
     * toggleNativeBackPress(false) hands back handling to the page, and showing the error view
     * returns it to native. firstPageLoad lets only the first onPageStarted honour
     * initialLoader=false.
     */
    private boolean hardwareAccelerated = true, firstPageLoad = true, nativeBackEnabled = true;
    private NetworkStateReceiver networkReceiver;
    private ImageView backButton;
    private View actionLayout;
    private Gson gson = new Gson();
    /**
     * Built with this fragment as its listener, so UPI callbacks land in onLaunchFailed,
     * onPaymentSuccess and the other UPI methods below.
     */
    private UpiPaymentHelper upiHelper = new UpiPaymentHelper(this);
    /**
     * Empty until the web token request in loadUrlWithToken succeeds; it is then reused for every
     * later load, returned by getWebToken and sent as "token" in the user data.
     */
    private String webToken = "";
    private ProgressBar progressBar;
    private TextView loaderText;
    /**
     * Set by getRefreshToken from the page, then replaced by any non-empty values in the consent
     * reply before they go to the consent dialog.
     */
    private String brandName, supplier;
    private ImageView loaderImage;
    private ProgressDialog progressDialog;
    /**
     * Kept between prepareDownload and enqueueDownload so a download held back for the storage
     * permission (request 5) can still be queued once permission is granted.
     */
    private DownloadManager.Request downloadRequest;
    /**
     * Holds the share texts while the storage permission request (code 1) is pending, so
     * onRequestPermissionsResult can finish the image share with them.
     */
    String shareChooserTitle = "", shareSubject = "", shareText    = "";
    /**
     * The WebView callback that waits for the chooser started with request code 3.
     * onActivityResult answers it once and clears it.
     */
    private ValueCallback<Uri[]>    uploadCallback;
    /**
     * The callback the WebView passed to onShowFileChooser. It is held here through the
     * camera/storage permission request (code 2201) until openFileChooser promotes it to
     * uploadCallback or a denial answers it with null.
     */
    private ValueCallback<Uri[]>    pendingFileCallback;
    private ValueCallback<Uri> uploadMessageCallback;

    /**
     * Parameters from the latest onShowFileChooser; openFileChooser reads their intent, accept
     * types and title.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;

    /**
     * File Uri that camera apps are told to write into; onActivityResult returns it when the
     * chooser ends with RESULT_OK but no data Intent, which is how a capture comes back.
     */
    private Uri cameraImageUri;
    public WebView webView;
    /** Extras a page may hand to a screen besides the app's own models: texts, numbers and flags. */
    private static final List<String> PLAIN_EXTRA_CLASSES = Arrays.asList(String.class.getName(), Integer.class.getName(),
            Long.class.getName(), Float.class.getName(), Double.class.getName(), Boolean.class.getName());

    /**
     * Same as newInstanceWithAcceleration with hardware acceleration on.
     */
    public static HybridWebFragment newInstance(String url) {
        return newInstanceWithAcceleration(url, true);
    }

    /**
     * The two argument keys written here are the ones getBundleData reads back in onViewCreated.
     */
    public static HybridWebFragment newInstanceWithAcceleration(String url, boolean isHardwareAccelerated) {
        HybridWebFragment fragment = new HybridWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putBoolean("HARDWARE_ACCELERATED", isHardwareAccelerated);
        fragment.setArguments(bundle);
        return fragment;
    }

    @JavascriptInterface
    public void hideToolbar() {
        // Page calls arrive on a background thread, so the visibility change is posted to the
        // view. The null check skips calls made before initViews has found the layout.
        if (actionLayout != null) {
            actionLayout.post(new Runnable() {
                @Override
                public void run() {
                    actionLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @JavascriptInterface
    public void showToolbar() {
        if (actionLayout != null) {
            actionLayout.post(new Runnable() {
                @Override
                public void run() {
                    actionLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onResult(Object resultData, String requestTag) {
        // Second step of the partner token chain that getRefreshToken starts. A GetConsent reply
        // with no consent or "DISAGREE" (any case) shows the consent dialog; any other consent, or
        // a reply that is not ConsentData, goes straight to requestToken. A GetToken reply
        // carrying a token is passed to the page as REFRESH_TOKEN.
        if (requestTag.equalsIgnoreCase("GetConsent")) {
            if (resultData != null && resultData instanceof ConsentData) {
                ConsentData consentData = (ConsentData) resultData;
                // TextUtils.isEmpty also covers a null consent, so a missing value is treated like
                // a refusal and the dialog is shown.
                if (TextUtils.isEmpty(consentData.getConsent()) || consentData.getConsent().equalsIgnoreCase("DISAGREE")) {
                    ConsentDialogFragment consentDialogFragment = new ConsentDialogFragment();
                    Bundle bundle = new Bundle();
                    // Only non-empty server values replace what the page passed to
                    // getRefreshToken; an empty brand or supplier in the reply keeps the page's
                    // value.
                    if (!TextUtils.isEmpty(consentData.getBrandName()))
                        brandName = consentData.getBrandName();
                    if (!TextUtils.isEmpty(consentData.getSupplier()))
                        supplier = consentData.getSupplier();
                    bundle.putString("brandName", brandName);
                    bundle.putString("supplier", supplier);
                    consentDialogFragment.setConsentUpdateListener(this);
                    consentDialogFragment.setArguments(bundle);
                    consentDialogFragment.show(getActivity().getSupportFragmentManager(), "ShowConsentDialog");
                } else {
                    requestToken();
                }
            } else {
                requestToken();
            }
        } else if (requestTag.equalsIgnoreCase("GetToken")) {
            if (resultData != null && resultData instanceof TokenData) {
                TokenData tokenData = (TokenData) resultData;
                if (tokenData.getToken() != null) {
                    sendEventWithData(WebViewEvents.REFRESH_TOKEN, tokenData.getToken());
                }
            }
        }
    }


    @Override
    public void onConsentUpdated(Object resultData, String requestTag) {
        if (requestTag.equalsIgnoreCase("UpdateConsent")) {
            if (resultData != null && resultData instanceof ConsentData) {
                if (((ConsentData) resultData).getConsent().equalsIgnoreCase("AGREE")) {
                    requestToken();
                }
            }
        }
    }

    @JavascriptInterface
    public void getVolumeLevel() {
        int approvalVolume = RingtonePlayer.getInstance().getApprovalVolume();
        String volumeLevel = "high";
        if (approvalVolume == RingtonePlayer.lowVolume)
            volumeLevel = "low";
        else if (approvalVolume == RingtonePlayer.mediumVolume)
            volumeLevel = "medium";
        sendEventWithData(WebViewEvents.VOLUME_LEVEL, volumeLevel);
    }

    @JavascriptInterface
    public void setVolumeLevel(String volume) {
        if (TextUtils.isEmpty(volume)) return;
        switch (volume.toLowerCase()) {
            case "high":
                RingtonePlayer.getInstance().setVolume(RingtonePlayer.maxVolume);
                break;
            case "low":
                RingtonePlayer.getInstance().setVolume(RingtonePlayer.lowVolume);
                break;
            case "medium":
                RingtonePlayer.getInstance().setVolume(RingtonePlayer.mediumVolume);
                break;
        }
    }

    @JavascriptInterface
    public void sendDeviceDetails() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject detailsObject = new JSONObject();
                    detailsObject.put("os", android.os.Build.VERSION.SDK_INT);
                    detailsObject.put("deviceType", "Android");
                    detailsObject.put("appVersion", "3.1.158");
                    detailsObject.put("versionCode", 267);
                    detailsObject.put("manufacturer", android.os.Build.MANUFACTURER);
                    detailsObject.put("model", android.os.Build.MODEL);
                    sendEventWithData(WebViewEvents.DEVICE_DETAILS, detailsObject.toString());
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideBottomNavigation(final boolean shouldHide) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).setBottomBarHidden(shouldHide);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideCrossButton() {
        if (getActivity() != null && getActivity() instanceof RazorPayPaymentActivity) {
            ((RazorPayPaymentActivity) getActivity()).hideCrossButton();
        }
    }

    /**
     * The screenshot is taken inside webView.post, so the capture and the chooser run on the UI
     * thread. The file is shared as a FileProvider content Uri under the app's provider authority,
     * not as a raw path. If no file comes back, a generic error toast is shown.
     */
    private void shareImage(String shareTitle, String shareSubject, String shareText) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    File imageFile = saveScreenshot();
                    if (imageFile != null) {
                        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                        targetShareIntent.setType("image/jpeg");
                        if (!TextUtils.isEmpty(shareSubject)) {
                            targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        }
                        targetShareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(),
                                "com.app.nobrokerhood.provider", imageFile));
                        if (!TextUtils.isEmpty(shareText)) {
                            targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        // An empty chooser title falls back to "Share".
                        if (!TextUtils.isEmpty(shareTitle))
                            startActivity(Intent.createChooser(targetShareIntent, shareTitle));
                        else
                            startActivity(Intent.createChooser(targetShareIntent, "Share"));
                    } else {
                        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getContext());
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
            AppUtils.getInstance().showToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getContext());
        }
    }

    /**
     * Draws the WebView at its current size into a bitmap and writes it as JPEG at quality 80 into
     * the public Pictures folder, named by the current time in milliseconds, for example
     * "<millis>.jpg". It returns null when there is no WebView, when the folder cannot be created,
     * or when writing throws.
     */
    private File saveScreenshot() {
        if (webView != null) {
            Bitmap webViewScreenshot = captureView(webView);
            try {
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File parentDir = new File(root);
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        return null;
                    }
                }
                String fileName = root + "/" + System.currentTimeMillis() + ".jpg";
                File imageFile = new File(fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                webViewScreenshot.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.close();
                return imageFile;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return null;
    }

    /**
     * Showing the error gives back control to native back handling, so the back button can leave
     * the error screen. The loader is hidden in both cases so it never covers the error view.
     */
    private void showErrorView(boolean shouldShow) {
        if (shouldShow) {
            errorLayout.setVisibility(View.VISIBLE);
            nativeBackEnabled = true;
        } else
            errorLayout.setVisibility(View.GONE);
        loaderLayout.setVisibility(View.GONE);
    }

    private boolean chooseFileWithPermission() {
        // Returns true while the permission request is in flight, so the WebView keeps waiting on
        // pendingFileCallback; the answer comes in onRequestPermissionsResult under code 2201.
        // Otherwise it returns openFileChooser's result, and false there tells the WebView no
        // chooser was shown.
        if (AppUtils.getInstance().lacksCameraPermissions(getActivity())) {
            // We do not have the required permissions so we need to request them now
            this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2201);
        } else {
            return openFileChooser();
        }
        return true;
    }

    @JavascriptInterface
    public void closeActivity() {
        exitScreen();
    }

    @JavascriptInterface
    public void openChat(final String threadKey) {
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Please wait...");
                    String firebaseUserId = AppUtils.getInstance().getAuthUserId(requireContext());
                    String buildingId = AppUtils.getInstance().getSelectedSocietyId(requireContext());
                    AppUtils.getInstance().startChat(firebaseUserId, buildingId, requireActivity(), threadKey,
                            new ThreadActionListener() {
                                @Override
                                public void onThreadSelected(ThreadDetails threadDetails, Context context) {
                                    if (!requireActivity().isFinishing()) {
                                        if (!AppUtils.getInstance().isNetworkConnected(context)) {
                                            AppUtils.getInstance().showToast(context.getString(R.string.internet_not_available), context);
                                            return;
                                        }
                                        if (!ChatLoginManager.getInstance(context).isFirebaseLoggedIn()) {
                                            return;
                                        }
                                        Intent chatIntent = new Intent(context, ChatActivity.class);
                                        if (threadDetails != null) {
                                            chatIntent.putExtra("user_details", threadDetails);
                                        }

                                        context.startActivity(chatIntent);
                                    }
                                }

                                @Override
                                public void onThreadRefreshed() {
                                    if (progressDialog != null && progressDialog.isShowing()
                                            && !requireActivity().isFinishing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onThreadDismissed() {
                                    if (progressDialog != null && !progressDialog.isShowing()
                                            && !requireActivity().isFinishing()) {
                                        progressDialog.show();
                                    }
                                }
                            });

                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // Logged every time, whether or not the posted chat work later runs.
        Logger.error("openChat", threadKey);
    }

    @JavascriptInterface
    public void createOrEditPolls(final boolean shouldEdit, String pollData) {
        Intent intent = new Intent(getContext(), ActivityCreatePolls.class);
        intent.putExtra("bundle_is_edit", shouldEdit);
        if (!TextUtils.isEmpty(pollData)) {
            intent.putExtra("jsonString", pollData);
            consoleLog(pollData);
            startActivity(intent);
        } else if (getParentFragment() instanceof ChatFragment) {
            ((ChatFragment) getParentFragment()).showStartForumOptions();
        }
    }

    private void sendEvent(WebViewEvents event) {
        // Sends the event with an empty map, so the page receives dispatchEvent(name, {}).
        sendEventWithParams(event, new HashMap<String, String>());
    }

    private void sendEventWithData(final WebViewEvents event, final String data) {
        // Must be called after initViews has set webView, because the post is made on it directly.
        // The data is escaped for ECMAScript and wrapped in single quotes, so it's becomes
        // 'it\'s'. Most events reach the page only while the page owns back handling
        // (nativeBackEnabled false), and only once a URL has loaded.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!nativeBackEnabled) {
                    if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                        String dataInJson = "'" + org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(data) + "'";
                        webView.loadUrl("javascript:window.mobile.dispatchEvent('" + event.getEvent() + "', " + dataInJson + ")");
                        consoleLog(event.getEvent() + ": " + data);
                    }
                }
                // REFRESH_TOKEN is also dispatched whenever a URL is loaded, whatever the
                // back-handling state, so a token can reach a page that has not yet hidden its
                // loader.
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    if (event.getEvent().equalsIgnoreCase(WebViewEvents.REFRESH_TOKEN.getEvent())) {
                        String dataInJson = "'" + org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(data) + "'";
                        webView.loadUrl("javascript:window.mobile.dispatchEvent('" + event.getEvent() + "', " + dataInJson + ")");
                        consoleLog(event.getEvent() + ": " + data);
                    }
                }
            }
        });
    }

    private void sendEventWithParams(WebViewEvents event, Map<String, String> params) {
        // The map becomes a JSON object and goes in unquoted as a JavaScript object literal. For
        // example {"societyId":"7"} gives dispatchEvent('<event>', {"societyId":"7"}). Unlike
        // sendEventWithData there is no back-handling gate; the event is dropped only when the
        // WebView has no URL yet.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    JSONObject paramsJson = new JSONObject(params);
                    String paramsInJson = paramsJson.toString();
                    if (paramsInJson == null) {
                        webView.loadUrl("javascript:window.mobile.dispatchEvent('" + event.getEvent() + "')");
                    } else {
                        webView.loadUrl("javascript:window.mobile.dispatchEvent('" + event.getEvent() + "', " + paramsInJson + ")");
                    }
                    consoleLog(event.getEvent() + ": " + params.toString());
                }
            }
        });
    }

    @JavascriptInterface
    public String getWebToken() {
        return webToken;
    }

    public void getBundleData() {
        // The current field values serve as defaults, so a fragment built without arguments keeps
        // url "" and hardware acceleration on.
        if (getArguments() != null) {
            url = getArguments().getString("URL", url);
            hardwareAccelerated = getArguments().getBoolean("HARDWARE_ACCELERATED", hardwareAccelerated);
        }
    }

    private void enqueueDownload() {
        // DownloadManager.enqueue runs on a fresh thread so it stays off the UI thread. Nothing
        // happens if prepareDownload has not built a request yet.
        if (downloadRequest != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadManager manager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    if (manager != null) {
                        manager.enqueue(downloadRequest);
                    }
                }
            }).start();
        }
    }

    private void prepareDownload(String mimetype, String url) {
        // The saved file name is everything after the last '/' in the whole URL text, so
        // ".../files/bill.pdf?v=2" saves as "bill.pdf?v=2". The extension taken from the MIME type
        // ("application/pdf" gives "pdf") is only logged. Completion shows a notification, and the
        // file goes to the public Downloads folder.
        downloadRequest = new DownloadManager.Request(Uri.parse(url));
        downloadRequest.allowScanningByMediaScanner();
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String extension = mimetype.substring(mimetype.indexOf("/") + 1, mimetype.length());
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        Logger.error("HybridWebFragment", "fileName extension" + fileName + " " + extension);
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // On Marshmallow and later, a missing storage permission is asked for with code 5, and
        // enqueueDownload runs from onRequestPermissionsResult after a grant. Older versions grant
        // permissions at install, so the download is queued at once.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            } else {
                enqueueDownload();
            }
        } else {
            enqueueDownload();
        }
    }

    public String getUrl() {
        return url;
    }

    /** A web page off the app's own sites (the backend's server and the one this screen was opened on): the browser shows it, away from the bridge. */
    private boolean isOutsidePage(String pageUrl) {
        // Only http and https links can count as outside. For example, https on an unrelated host
        // gives true; a host equal to BASE_URL's or the start URL's host gives false
        // (case-insensitive); tel:, intent: or about:blank give false, so the WebView keeps them.
        Uri page = Uri.parse(pageUrl);
        String host = page.getHost();
        return ("http".equalsIgnoreCase(page.getScheme()) || "https".equalsIgnoreCase(page.getScheme()))
                && !(host != null && (host.equalsIgnoreCase(Uri.parse(ApiUrls.BASE_URL).getHost())
                || host.equalsIgnoreCase(Uri.parse(getUrl()).getHost())));
    }

    public void loadUrl(String urlToLoad) {
        // Every load, the first one included, goes through the token step.
        loadUrlWithToken(urlToLoad);
    }

    private void loadUrlWithToken(final String urlToLoad) {
        // At most one token request per fragment: it is made only while webToken is empty and the
        // hybrid config enables token generation. The page loads on success and on error alike, so
        // a failed token request never blocks the page; it only leaves webToken empty for
        // getWebToken and sendUserData.
        if (TextUtils.isEmpty(webToken) && AppUtils.getHybridConfig().getEnableHybridTokenGeneration()) {
            new ApiRequest<WebViewTransitionToken>(ApiUrls.WEB_TOKEN_URL, new HashMap<>(),
                    Request.Method.POST, new ResponseCallback<WebViewTransitionToken>() {
                @Override
                public void onSuccess(WebViewTransitionToken response) {
                    webToken = response.getData();
                    webView.loadUrl(urlToLoad);
                }

                @Override
                public void onError(VolleyError error) {
                    webView.loadUrl(urlToLoad);
                }
            }, WebViewTransitionToken.class).execute();
        } else {
            webView.loadUrl(urlToLoad);
        }
    }

    private void setClickListeners() {
        // The empty listener makes the loader clickable, so taps on it are consumed and do not
        // reach the page underneath while it is showing.
        loaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error view (and loader) first, then reloads whatever page the WebView
                // last tried.
                showErrorView(false);
                webView.reload();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen();
            }
        });
    }

    private void initViews(View view) {
        // A ProgressDialog is made here for openChat. The connectivity receiver is registered on
        // the context at the end and unregistered in onDestroy, so these two calls must stay
        // paired.
        loaderImage = (ImageView) view.findViewById(R.id.progressImageView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressDialog = new ProgressDialog(getContext());
        webView = (WebView) view.findViewById(R.id.webView);
        loaderLayout = (RelativeLayout) view.findViewById(R.id.rl_loader);
        errorLayout = (RelativeLayout) view.findViewById(R.id.rl_error_view);
        closeButton = (Button) view.findViewById(R.id.btn_close);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        errorMessageView = (TextView) view.findViewById(R.id.tv_error_msg);
        actionLayout = view.findViewById(R.id.actionLayout);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title_text);
        networkReceiver = new NetworkStateReceiver();
        networkReceiver.addListener(this);
        backButton = (ImageView) view.findViewById(R.id.action_back);
        loaderText = (TextView) view.findViewById(R.id.tv_loader);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(true);
        // Downloads the page starts by navigation go through the same prepareDownload path as the
        // page's startDownload call.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                prepareDownload(mimetype, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // Each window.open or target=_blank request gets a fresh WebView handed back
                // through the transport message. Returning true tells the WebView the window
                // exists; if anything throws, false refuses the new window.
                try {
                    WebView newView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newView);
                    resultMsg.sendToTarget();
                    return true;
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                loadCookiesFromWeb();
            }


            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> callback,
                    FileChooserParams params) {
                pendingFileCallback = callback;
                fileChooserParams = params;
                return chooseFileWithPermission();
            }
        });
        // The drawing cache, plus whole-document drawing on Lollipop and later, shapes what
        // captureView gets when it draws this WebView into a bitmap for sharing.
        webView.setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        // The argument chosen at creation picks a hardware or software layer for the WebView.
        webView.setLayerType(hardwareAccelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    sendUserData();
                    loaderLayout.setVisibility(View.GONE);
                    loaderText.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onPageStarted(WebView view, String aURL, Bitmap favicon) {
                super.onPageStarted(view, aURL, favicon);
                if (firstPageLoad) {
                    if (!(getUrl().contains("initialLoader=false")))
                        loaderLayout.setVisibility(View.VISIBLE);
                    else {
                        if (getUrl().contains("razor-pay-hdfc")) {
                            loaderLayout.setVisibility(View.GONE);
                        }
                    }
                    firstPageLoad = false;
                } else {
                    if (getUrl().contains("razor-pay-hdfc")) {
                        loaderLayout.setVisibility(View.GONE);
                    } else loaderLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.logException(new Exception("PageLoadFailed:url=" + failingUrl + ":desc=" + description));
                if (AppUtils.getHybridConfig().getHandleHybridErrorNaively()) {
                    if (!getUrl().contains("handleError=false"))
                        showErrorView(true);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (AppUtils.getHybridConfig().getHandleHybridErrorNaively()) {
                    if (!getUrl().contains("handleError=false"))
                        if (errorResponse.getStatusCode() != 404 && request.isForMainFrame())
                            showErrorView(true);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                String url = request.getUrl().toString();
                ResourceCache.log("intercept before nw call url - " + url);
                if (ResourceCache.isHybridCachingEnabled()) {
                    try {
                        NbWebResource matchedRecord = ResourceCache.findResource(url);
                        if (matchedRecord != null) {
                            ResourceCache.log("Matched - " + url);
                            FileInputStream fileInputStream = new FileInputStream(ResourceCache.getCacheDirectory().getAbsoluteFile() + "/" + matchedRecord.getFileName());
                            WebResourceResponse response = new WebResourceResponse(matchedRecord.getMimeType(), matchedRecord.getEncoding(), fileInputStream);
                            response.setResponseHeaders(request.getRequestHeaders());
                            return response;
                        } else {
                            ResourceCache.log("Not matched - " + url);
                            AppUtils.getInstance().logAnalyticsEvent("Hybrid", "UrlNotMatched",
                                    new HashMap<String, String>() {{
                                        put("url", url);
                                    }});
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                WebResourceResponse response = super.shouldInterceptRequest(view, request);
                ResourceCache.log("intercept after no cache nw call url - " + url);
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    try {
                        Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(tel);
                    } catch (Exception ex) {
                        AppUtils.getInstance().showToast("No Dialer application found", getContext());
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {
                        AppUtils.getInstance().showToast("No Email application found", getContext());
                    }
                    return true;
                } else if (isOutsidePage(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception ex) {
                        AppUtils.getInstance().showToast("No Browser application found", getContext());
                    }
                    return true;
                }
                return false;
            }
        });
        syncCookies();
        webView.addJavascriptInterface(this, "AndroidApp");
        // The same initial-loader rule that the first onPageStarted applies, set before any load
        // starts.
        if (!(getUrl().contains("initialLoader=false")))
            loaderLayout.setVisibility(View.VISIBLE);
        else {
            if (getUrl().contains("razor-pay-hdfc")) {
                loaderLayout.setVisibility(View.GONE);
            }
        }

        // The stored token falls back to the JSON of an empty TokenData, so a device without a
        // saved token yields no token and sends nothing. Only start URLs containing
        // isTokenRequired=true pass the token to the page.
        TokenData tokenData = PreferenceStore.getInstance().getObject(getActivity(), "token_data", new Gson().toJson(new TokenData()), TokenData.class);
        if (tokenData != null) {
            if (tokenData.getToken() != null) {
                if (url.contains("isTokenRequired=true")) {
                    token = tokenData.getToken();
                    sendEventWithData(WebViewEvents.REFRESH_TOKEN, token);
                }
            }
        }
        ResourceCache.log("Page Load Start");
        loadUrl(getUrl());
        ResourceCache.log("After loadURL");
    }

    @JavascriptInterface
    public void sendUserData() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("versionCode", "267");
            params.put("versionName", "3.1.158");
            params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getContext()) + "");
            params.put("societyName", AppUtils.getInstance().getSelectedSocietyName(getContext()) + "");
            params.put("societyType", AppUtils.getInstance().getSocietyType());
            params.put("phone", AppUtils.getInstance().getPhoneNumber(getContext()) + "");
            params.put("userId", AppUtils.getInstance().getUserId(getContext()) + "");
            params.put("email", AppUtils.getInstance().getStoredEmail(getContext()) + "");
            params.put("userName", AppUtils.getInstance().getUserName(getContext()) + "");
            params.put("apartmentId", AppUtils.getInstance().getSelectedApartment().getId() + "");
            params.put("apartmentName", AppUtils.getInstance().getSelectedApartment().getName() + "");
            params.put("manufacturer", android.os.Build.MANUFACTURER);
            params.put("model", android.os.Build.MODEL);
            params.put("time", System.currentTimeMillis() + "");
            params.put("appName", "com.app.nobrokerhood");
            params.put("firebaseId", AppUtils.getInstance().getAuthUserId(getContext()));
            params.put("token", webToken);

            params.put("personId", AppUtils.getInstance().getPersonId(getContext()) + "");
            // blockName is added only when a selected apartment with an area exists; otherwise the
            // key is absent.
            ResidentApartment residentApartment = AppUtils.getInstance().resolveSelectedApartment();
            if (residentApartment != null) {
                if (residentApartment.getArea() != null) {
                    params.put("blockName", AppUtils.getInstance().resolveSelectedApartment().getArea().getName());
                }
            }
            // profilePic is added only when a stored user with a person exists.
            User storedUser = AppUtils.getInstance().getStoredUser(getContext());
            if (storedUser != null) {
                if (storedUser.getPerson() != null) {
                    params.put("profilePic", storedUser.getPerson().getPhoto());
                }
            }
            // Both flags are sent as the strings "true" or "false".
            params.put("isFlatVerified", isFlatVerified() + "");
            params.put("isUserVerified", isUserVerified() + "");
            sendEventWithParams(WebViewEvents.USER_DATA, params);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    //sending cookie
    private void syncCookies() {
        try {
            Uri uri = android.net.Uri.parse(getUrl());
            String host = uri.getScheme() + "://" + uri.getHost();

            String cookie = null;
            if (AppContextHolder.getInstance().httpClient != null) {
                List<Cookie> cookies = AppContextHolder.getInstance().httpClient.getCookieStore().getCookies();
                if (!cookies.isEmpty()) {
                    CookieSyncManager.createInstance(getContext());
                    CookieManager cookieManager = CookieManager.getInstance();
                    String domain;
                    for (Cookie storedCookie : cookies) {
                        cookie = storedCookie.getName() + "=" + storedCookie.getValue() + ";";

                        domain = "domain=" + storedCookie.getDomain() + ";";

                        Logger.verbose("jdoe", "cookieString " + cookie);

                        if (!TextUtils.isEmpty(cookie)) {
                            cookieManager.setCookie(host, cookie);//setting cookie received
                        }

                        if (!TextUtils.isEmpty(domain)) {
                            cookieManager.setCookie(host, domain);//setting cookie received
                        }

                    }
                }
            }

            if (!TextUtils.isEmpty(cookie)) {
                CookieManager.getInstance().setCookie(host, cookie);//setting cookie received
            }

            // Fixed cookies carry to every page on that host the hybrid markers, app name, app
            // version and the selected society id ("seSociety").
            CookieManager.getInstance().setCookie(host, "nbDevice=app;");
            CookieManager.getInstance().setCookie(host, "headerFalse=true;");
            CookieManager.getInstance().setCookie(host, "isHybrid=true;");
            CookieManager.getInstance().setCookie(host, "appName=com.app.nobrokerhood;");
            CookieManager.getInstance().setCookie(host, "versionName=3.1.158;");
            CookieManager.getInstance().setCookie(host, "versionCode=267;");
            CookieManager.getInstance().setCookie(host, "seSociety=" + AppUtils.getInstance().getSelectedSocietyId(getActivity()) + ";");

            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that holds the WebView, the loader, the error view and the action
        // bar row.
        return inflater.inflate(R.layout.fragment_hybrid_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: getBundleData fills url before setupWebView reads getUrl, and
        // initViews must find the views before setupWebView and setClickListeners use them.
        super.onViewCreated(view, savedInstanceState);
        getBundleData();
        initViews(view);
        setupWebView();
        setClickListeners();

        // Pet-management pages swap the progress bar for a drawable animation loaded through
        // Glide, on a white background.
        if (!TextUtils.isEmpty(url) && url.contains("webview-pet-management")) {
            progressBar.setVisibility(View.GONE);
            Glide.with(HybridWebFragment.this)
                    .load(R.drawable.pet_loader)
                    .into(loaderImage);
            loaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (!TextUtils.isEmpty(url)) {
            // A nativeLoader query parameter names an entry in the stored loader config. For
            // example "?nativeLoader=society" looks up "society"; its image URL replaces the
            // progress bar, and its text shows as a caption under the loader. Unknown names change
            // nothing.
            String nativeLoaderName = Uri.parse(url).getQueryParameter("nativeLoader");
            if (!TextUtils.isEmpty(nativeLoaderName) && AppUtils.getHybridLoaderData(getActivity()) != null
                    && AppUtils.getHybridLoaderData(getActivity()).get(nativeLoaderName) != null) {
                String nativeLoaderUrl = AppUtils.getHybridLoaderData(getActivity()).get(nativeLoaderName).getUrl();
                String nativeLoaderText = AppUtils.getHybridLoaderData(getActivity()).get(nativeLoaderName).getText();
                if (!TextUtils.isEmpty(nativeLoaderUrl)) {
                    progressBar.setVisibility(View.GONE);
                    Glide.with(HybridWebFragment.this)
                            .load(nativeLoaderUrl)
                            .into(loaderImage);
                    loaderLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (!TextUtils.isEmpty(nativeLoaderText)) {
                    loaderText.setVisibility(View.VISIBLE);
                    loaderText.setText(nativeLoaderText);
                }
            }
        }
    }

    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
        errorMessageView.setText("No Internet Connection");
        showErrorView(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home (up) button behaves like the page's closeActivity.
        int i = item.getItemId();
        if (i == android.R.id.home) {
            exitScreen();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @JavascriptInterface
    public void consoleLog(final String logData) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:console.log(\"" + org.apache.commons.lang3.StringEscapeUtils.escapeEcmaScript(logData) + "\");");
            }
        });
    }

    @JavascriptInterface
    public void showToast(String type, String msg, int duration) {
        if ("green".equalsIgnoreCase(type)) {
            AppUtils.getInstance().showGreenToast(msg, getContext());
        } else if ("red".equalsIgnoreCase(type)) {
            AppUtils.getInstance().showToast(msg, getContext());
        }
    }

    @JavascriptInterface
    public void toggleNativeBackPress(boolean state) {
        this.nativeBackEnabled = state;
    }

    public void handleBackPress() {
        // With native handling on, back steps through WebView history and closes the screen once
        // there is no history left. If the entry before the current one is about:blank, the screen
        // is closed and the WebView also steps back. With native handling off, the page receives a
        // BACK event and decides.
        if (nativeBackEnabled) {
            if (webView != null && webView.canGoBack()) {
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                if (mWebBackForwardList != null) {
                    if (mWebBackForwardList.getCurrentIndex() >= 1) {
                        WebHistoryItem webHistoryItem = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1);
                        if (webHistoryItem != null) {
                            if (webHistoryItem.getUrl().equalsIgnoreCase("about:blank")) {
                                closeActivity();
                            }
                        }
                    }
                }
                webView.goBack();
            } else
                closeActivity();
        } else {
            sendEvent(WebViewEvents.BACK);
        }
    }

    public void exitScreen() {
        // Inside HomeActivity the screen is not finished: the home tab is selected and the bottom
        // bar and marketplace icon are shown again. Standalone hybrid and payment activities
        // finish. Any other host falls back to handleBackPress.
        if (getActivity() != null) {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).selectHomeTab();
                ((HomeActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).marketPlaceIcon.setVisibility(View.VISIBLE);
            } else if (getActivity() instanceof BaseHybridWebActivity) {
                getActivity().finish();
            } else if (getActivity() instanceof RazorPayPaymentActivity) {
                getActivity().finish();
            } else
                handleBackPress();
        }
    }

    @JavascriptInterface
    public void openWebActivity(final String url) {
        HybridGenericActivity.openFromActivity(requireActivity(), url);
    }

    @Override
    public void onLaunchFailed() {
        sendEvent(WebViewEvents.UPI_APP_NOT_AVAILABLE);
    }

    @Override
    public void onPaymentSuccess(String txnId, String txnRef, String status, String responseCode) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("txnId", txnId);
            eventData.put("txnRef", txnRef);
            eventData.put("status", status);
            eventData.put("responseCode", responseCode);
            sendEventWithData(WebViewEvents.UPI_PAYMENT_SUCCESS, eventData.toString());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onPaymentFailed(String txnId, String txnRef, String status, String responseCode) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("txnId", txnId);
            eventData.put("txnRef", txnRef);
            eventData.put("status", status);
            eventData.put("responseCode", responseCode);
            sendEventWithData(WebViewEvents.UPI_PAYMENT_FAILED, eventData.toString());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onResponseMissing() {
        sendEvent(WebViewEvents.UPI_PAYMENT_STATUS_UNAVAILABLE);
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), requireContext());
    }

    @Override
    public void onPaymentSubmitted(String txnId, String txnRef, String status, String responseCode) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("txnId", txnId);
            eventData.put("txnRef", txnRef);
            eventData.put("status", status);
            eventData.put("responseCode", responseCode);
            sendEventWithData(WebViewEvents.UPI_PAYMENT_SUBMITTED, eventData.toString());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sendEvent(WebViewEvents.ON_PAUSE);
        RingtonePlayer.getInstance().stopRingtone();

    }

    @Override
    public void onResume() {
        super.onResume();
        sendEvent(WebViewEvents.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendEvent(WebViewEvents.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        sendEvent(WebViewEvents.ON_STOP);
    }

    @Override
    public void onDestroy() {
        // The network receiver registered in initViews is released here, along with the helper
        // returned by AppUtils.
        super.onDestroy();
        sendEvent(WebViewEvents.ON_DESTROY);
        getContext().unregisterReceiver(networkReceiver);
        AppUtils.getInstance().getHelper().release();
    }

    @JavascriptInterface
    public boolean isBatteryOptimizationEnabled() {
        boolean isBatteryOptimizationEnabled = false;
        PowerManager powerManager = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isBatteryOptimizationEnabled = powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName());
        } else {
            //Battery Optimization doesn't exists.
            isBatteryOptimizationEnabled = true;
        }
        sendEventWithData(WebViewEvents.BATTERY_OPTIMIZATION_ENABLED, String.valueOf(isBatteryOptimizationEnabled));
        return isBatteryOptimizationEnabled;
    }

    @JavascriptInterface
    public void openBatteryOptimization() {
        AppUtils.openBatterySettings(requireContext());
    }

    @JavascriptInterface
    public void initRazorPay(final String options) {
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RazorPayHelper.startPayment(getActivity(), options, new RazorPayHelper.PaymentListener() {
                        @Override
                        public void onPaymentError(int code, String response, PaymentData paymentData) {
                            sendEventWithData(WebViewEvents.RAZOR_PAYMENT_FAIL, response);
                        }

                        @Override
                        public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
                            sendEventWithData(WebViewEvents.RAZOR_PAYMENT_SUCCESS, razorpayPaymentID);
                        }
                    });

                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @JavascriptInterface
    public void initUPI(String amount, String vpa, String transactionNote) {
        upiHelper.setListener(this);
        upiHelper.setListener(this);
        upiHelper.startPayment(amount, transactionNote, vpa);
    }

    @JavascriptInterface
    public void initPaytm(Map<String, String> options) {
        PaytmPayment payment = new PaytmPayment(getContext());
        payment.startPayment(options, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                if ("TXN_SUCCESS".equalsIgnoreCase(bundle.getString("STATUS")))
                    sendEventWithData(WebViewEvents.PAYTM_SDK_TRANSACTION_SUCCESS, gson.toJson(bundle));
                else {
                    sendEventWithData(WebViewEvents.PAYTM_SDK_TRANSACTION_FAIL, gson.toJson(bundle));
                    Logger.logException(new Exception("paytm transaction failed"));
                }}
            @Override
            public void someUIErrorOccurred(String message) {sendEvent(WebViewEvents.PAYTM_SDK_SOME_UI_ERROR);}
            @Override
            public void networkNotAvailable() {sendEvent(WebViewEvents.PAYTM_SDK_NETWORK_NOT_AVAILABLE);}
            @Override
            public void clientAuthenticationFailed(String message) {sendEvent(WebViewEvents.PAYTM_SDK_CLIENT_AUTHENTICATION_FAILED);}
            @Override
            public void onBackPressedCancelTransaction() {sendEvent(WebViewEvents.PAYTM_SDK_ON_BACK_PRESSED_CANCEL);}

            @Override
            public void onTransactionCancel(String message, Bundle bundle) {
                sendEventWithData(WebViewEvents.PAYTM_SDK_ON_TRANSACTION_CANCEL, gson.toJson(bundle));
            }

            @Override
            public void onErrorLoadingWebPage(int errorCode, String message, String url) {
                sendEventWithData(WebViewEvents.PAYTM_SDK_ON_ERROR_LOADING, message + ";" + url);}
        });
    }

    @JavascriptInterface
    public void getRefreshToken(final String brandName, final String supplier) {
        this.brandName = brandName;
        this.supplier = supplier;
        new ApiService(getActivity(), this, "GetConsent")
                .getConsent(brandName, supplier);
    }

    private void requestToken() {
        // Replies arrive in onResult under the "GetToken" tag.
        new ApiService(getActivity(), this, "GetToken")
                .getToken(ApiUrls.PARTNER_TOKEN_URL);
    }

    public void loadCookiesFromWeb() {
        Logger.verbose("jdoe", "getCookie......");
        String cookie = CookieManager.getInstance().getCookie(url);

        if (cookie == null)
            return;
        String[] cookies = cookie.split(";");
        String smToken = PreferenceStore.getInstance().getString(AppContextHolder.getInstance().getApplicationContext(), "remember_me", "");
        for (String s : cookies) {
            if (!TextUtils.isEmpty(smToken)) {
                boolean isTokenAdded = true;
                Logger.verbose("jdoe", "SPRING_SECURITY_REMEMBER_ME_COOKIE = AppController.getInstance().cookieFromWeb  -- " + isTokenAdded);
            }
        }
    }

    @JavascriptInterface
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.show();
    }

    @JavascriptInterface
    public void logEvent(final String data, final String eventType) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(data) || TextUtils.isEmpty(eventType)) return;

                    switch (eventType) {
                        case "firebase":
                            AppUtils.getInstance().logEventForCategory(data);
                            break;
                        case "fabric":

                            break;
                        case "ga":

                            break;
                        case "facebook":

                            break;
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                consoleLog("EventData : " + data + "\nType : " + eventType);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendEvent(WebViewEvents.onActivityResult(requestCode, resultCode));
        if (requestCode == 3) {
            if (uploadCallback == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Cancel or failure gives null, so the WebView knows nothing was chosen. RESULT_OK
                // with a data Intent gives the picked item, and RESULT_OK without one means a
                // camera wrote to cameraImageUri. Below Lollipop the callback is cleared without
                // being called.
                Uri result = (resultCode != Activity.RESULT_OK) ? null : (data == null) ? cameraImageUri : data.getData();
                uploadCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
            }

            uploadCallback = null;

        } else if (requestCode == 4) {

            if (uploadMessageCallback == null) {
                return;
            }

            // The single-Uri variant: a missing Intent or a non-OK result gives null, otherwise
            // the picked Uri.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();

            uploadMessageCallback.onReceiveValue(result);
            uploadMessageCallback = null;
        }
        upiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2201) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileChooser();
            } else {
                if (pendingFileCallback != null) {
                    pendingFileCallback.onReceiveValue(null);
                    pendingFileCallback = null;
                }
                AppUtils.getInstance().showToast(getString(R.string.please_allow_access_and_try_again), getContext());
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImage(shareChooserTitle, shareSubject, shareText);
            } else {
                AppUtils.getInstance().showToast(getString(R.string.please_allow_access_and_try_again), getContext());
            }
        } else if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enqueueDownload();
            } else {
                AppUtils.getInstance().showToast(getString(R.string.please_allow_access_and_try_again),
                        getActivity());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @JavascriptInterface
    public void openHybridActivity(String url) {
        HybridGenericActivity.openFromActivity(requireActivity(), url);
    }

    private boolean openFileChooser() {
        // An earlier chooser that is still unanswered gets null first, because the WebView does
        // not open another chooser until the previous callback has been answered.
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }

        uploadCallback = pendingFileCallback;

        int i = 0;
        Intent chooserIntent = null;
        // On Lollipop and later the base picker Intent is built from the WebView's own parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chooserIntent = fileChooserParams.createIntent();
        }
        try {
            // Camera options are offered only when an accepted type starts with "image"; for
            // example accept ["application/pdf"] gives a plain picker. Each matching type wraps
            // the chooser with one direct capture Intent per installed camera app, all writing to
            // a new IMG_<millis>.jpg in Pictures.
            for (; i < fileChooserParams.getAcceptTypes().length; i++) {
                if (fileChooserParams.getAcceptTypes()[i].startsWith("image")) {
                    File imageStorageDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES)
                            , "");

                    if (!imageStorageDir.exists()) {
                        imageStorageDir.mkdirs();
                    }

                    // Create camera captured image file path and name
                    File file = new File(
                            imageStorageDir + File.separator + "IMG_"
                                    + String.valueOf(System.currentTimeMillis())
                                    + ".jpg");

                    // cameraImageUri now points to the file the camera should fill;
                    // onActivityResult hands it back when the capture returns no data Intent.
                    cameraImageUri = Uri.fromFile(file);

                    final List<Intent> cameraIntents = new ArrayList<>();

                    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    final PackageManager packageManager = getActivity().getPackageManager();
                    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                    for (ResolveInfo res : listCam) {
                        final String packageName = res.activityInfo.packageName;
                        final Intent _intent = new Intent(captureIntent);
                        _intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        _intent.setPackage(packageName);
                        _intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        cameraIntents.add(_intent);

                    }

                    if (fileChooserParams.getAcceptTypes() != null) {
                        chooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
                    }
                    chooserIntent = Intent.createChooser(chooserIntent, fileChooserParams.getTitle());
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
                }
            }
            // Request code 3 is the one onActivityResult answers with uploadCallback.
            startActivityForResult(chooserIntent, 3);

        } catch (ActivityNotFoundException e) {
            // No app can handle the chooser, so the stored callback is dropped, a toast is shown,
            // and false tells the WebView the chooser did not open.
            uploadCallback = null;
            AppUtils.getInstance().showToast("Cannot Open File Chooser", getContext());
            return false;
        } //catches exception incase no app is there to handle the file choose intent.
        return true;
    }

    @JavascriptInterface
    public void fetchLocation(boolean forceAccuracy, int maxInterval) {
        // Each outcome becomes a page event: the location as JSON, a denial with its
        // never-ask-again flag as "true" or "false", a failure with no data, and a timeout as the
        // failure event with "timeout". forceAccuracy and maxInterval are passed through to the
        // helper.
        LocationHelper.fetchLocation(getContext(), forceAccuracy, new LocationHelper.LocationListener() {
            @Override
            public void onLocationReceived(Location location) {
                sendEventWithData(WebViewEvents.LOCATION, AppUtils.locationToJson(location));
            }

            @Override
            public void onPermissionDenied(boolean neverAskAgain) {
                sendEventWithData(WebViewEvents.LOCATION_DENIED, String.valueOf(neverAskAgain));

            }

            @Override
            public void onLocationFailed() {
                sendEvent(WebViewEvents.FETCH_LOCATION_FAILED);

            }

            @Override
            public void onTimeout() {
                sendEventWithData(WebViewEvents.FETCH_LOCATION_FAILED, "timeout");

            }
        }, maxInterval);

    }

    /** Whether a page may name this class: only this app's own screens and models, none of a library or the system. */
    private boolean isAppClass(String className) {
        // The check adds a dot after the package name, so for a package "a.b", "a.b.Screen" passes
        // but "a.bc.Screen" does not. A null name fails.
        return className != null && className.startsWith(requireContext().getPackageName() + ".");
    }

    @JavascriptInterface
    public void openNativeActivity(String className) {
        try {
            if (!isAppClass(className)) return;
            Class<?> clss = Class.forName(className);
            startActivity(new Intent(getContext(), clss));
        } catch (ClassNotFoundException ex) {
            Logger.logException(ex);
        }
    }

    @JavascriptInterface
    public void openActivity(String packageName) {

    }

    @JavascriptInterface
    public void openNativeActivity(String identifier, String extrasMap) {
        try {
            if (!isAppClass(identifier)) return;
            Class<?> clss = Class.forName(identifier);
            Intent intent = new Intent(getContext(), clss);
            if (!TextUtils.isEmpty(extrasMap)) {
                Gson jsonEncoder = new Gson();
                JSONArray extrasArray = new JSONArray(extrasMap);
                for (int index = 0; index < extrasArray.length(); index++) {
                    JSONObject item = extrasArray.optJSONObject(index);
                    String bundleKey = item.optString("key");
                    String bundleValue = item.optString("value");
                    String bundleType = item.optString("className");
                    String fragmentName = item.optString("fragmentName");
                    if (!TextUtils.isEmpty(bundleType)) {
                        // One item naming a class outside the app and outside the plain list stops
                        // the whole call, so no screen opens at all, even for items already added.
                        if (!isAppClass(bundleType) && !PLAIN_EXTRA_CLASSES.contains(bundleType)) return;
                        Class<?> bundleClass = Class.forName(bundleType);
                        Object bundleObject = jsonEncoder.fromJson(bundleValue, bundleClass);
                        if (bundleObject instanceof Serializable) {
                            intent.putExtra(bundleKey, (Serializable) bundleObject);
                        } else if (bundleObject instanceof Parcelable) {
                            intent.putExtra(bundleKey, (Parcelable) bundleObject);
                        }
                    }
                    if (!TextUtils.isEmpty(fragmentName)) {
                        intent.putExtra("fragment_name_to_open", fragmentName);
                    }
                }
            }
            startActivity(intent);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @JavascriptInterface
    public void openProperty(String type, String data) {
    }

    @JavascriptInterface
    public void openSearchList(String url, String requestingScreen) {
    }

    @JavascriptInterface
    public void showUserNotVerifiedAlert() {
        AppUtils.getInstance().showAccountVerificationAlert(getContext());
    }

    @JavascriptInterface
    public void showLoader(final boolean shouldDisplay) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loaderLayout != null) {
                    if (shouldDisplay)
                        loaderLayout.setVisibility(View.VISIBLE);
                    else {
                        loaderLayout.setVisibility(View.GONE);
                        nativeBackEnabled = false;
                        showErrorView(false);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void openMap(String lat, String lng, String name) {
        String url = "";
        try {
            if (!TextUtils.isEmpty(name) && !"undefined".equalsIgnoreCase(name) && !"null".equalsIgnoreCase(name))
                url = "http://maps.google.com/maps?q=" + lat + "," + lng + "(" + name + ")";
            else
                url = "http://maps.google.com/maps?q=" + lat + "," + lng;

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
            startActivity(intent);

        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    @JavascriptInterface
    public void showSecurityLock() {
        showSecurityLock("", "");
    }

    @JavascriptInterface
    public void showSecurityLock(String title, String desc) {
        String message = BiometricAuthHelper.authenticate(requireActivity(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                sendEventWithData(WebViewEvents.LOCK_CALLBACK, "ERROR-" + errorCode + ":" + errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                sendEventWithData(WebViewEvents.LOCK_CALLBACK, "SUCCESS");
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                sendEventWithData(WebViewEvents.LOCK_CALLBACK, "FAIL");
            }
        }, title, desc);

        if (!TextUtils.isEmpty(message)) {
            // Notify Error
            sendEventWithData(WebViewEvents.LOCK_CALLBACK, message);
        }
    }

    @JavascriptInterface
    public void openFlatNotVerifiedDialog() {
        if (getActivity() instanceof ScreenshotFeedbackActivity) {
            AppUtils.getInstance().showUnverifiedFlatDialog((ScreenshotFeedbackActivity) getActivity());
        }
    }

    @JavascriptInterface
    public void setTitle(final String pageTitle) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(pageTitle)) {
                        if (getActivity().getActionBar() != null) {
                            getActivity().getActionBar().setTitle(pageTitle.trim().replace("\n", ""));
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @JavascriptInterface
    public void toggleActionBar(final boolean shouldDisplay) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity().getActionBar() != null) {
                        if (shouldDisplay) {
                            getActivity().getActionBar().show();
                        } else {
                            getActivity().getActionBar().hide();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @JavascriptInterface
    public void openCustomChrome(String url) {
        AppUtils.getInstance().openInChromeTab(getActivity(), 0, url);
    }

    @JavascriptInterface
    public void startDownload(String mimetype, String url) {
        prepareDownload(mimetype, url);
    }

    @JavascriptInterface
    public void share(String chooserTitle, String sharedSubject, String textData, boolean shareImage) {
        if (shareImage) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    shareChooserTitle = chooserTitle;
                    shareSubject = sharedSubject;
                    shareText = textData;
                } else {
                    shareImage(chooserTitle, sharedSubject, textData);
                }
            } else {
                shareImage(chooserTitle, sharedSubject, textData);
            }
        } else {
            if (!TextUtils.isEmpty(textData)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                if (TextUtils.isEmpty(sharedSubject))
                    sharedSubject = "";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharedSubject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, textData);
                if (TextUtils.isEmpty(chooserTitle))
                    chooserTitle = "Share";
                AppUtils.getInstance().shareText(getActivity(), textData, sharedSubject, chooserTitle, false, textData);

            }
        }
    }

    @JavascriptInterface
    public boolean isFlatVerified() {
        return AppUtils.isFlatVerified();
    }

    @JavascriptInterface
    public boolean isUserVerified() {
        return PreferenceStore.getInstance()
                .getBoolean(getContext(), "userVerifiedPref", false);
    }

    public Bitmap captureView(View view) {
        // Needs a laid-out view, because createBitmap throws for a zero width or height. At
        // ARGB_8888 each pixel takes 4 bytes, so a 1080×1920 view needs about 8.3 MB. The view
        // draws itself onto the bitmap's canvas.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

}
