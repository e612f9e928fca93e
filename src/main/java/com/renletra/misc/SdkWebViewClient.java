package com.renletra.misc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The forum page's web client: pages open in the same web view.
 */
public class SdkWebViewClient extends WebViewClient {
    private final WebView webView;

    public SdkWebViewClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        webView.loadUrl(url);
        return true;
    }
}
