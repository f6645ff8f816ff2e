/*
 * Callback contract for three WebView page events: an SSL error together with its handler, a page
 * load start with its favicon, and a page load finish.
 */
package com.paytm.pgsdk.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface WebViewCallbacks {
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    void onPageStarted(WebView view, String url, Bitmap favicon);
    void onPageFinished(WebView view, String url);
}
