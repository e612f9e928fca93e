package com.zallarix.zmgamesdk.widget.webview;

import android.webkit.WebView;

/**
 * Runs a script in the page that the web view shows.
 */
public class JsInjector {
    public static void inject(WebView view, String script) {
        view.evaluateJavascript(script, null);
    }
}
