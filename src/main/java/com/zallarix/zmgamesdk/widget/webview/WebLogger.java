package com.zallarix.zmgamesdk.widget.webview;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * The web views' log lines, under one prefix.
 */
public class WebLogger {
    public static void log(String msg) {
        Logger.debug("WebView, " + msg);
    }

    public static void log(String event, String url) {
        Logger.debug("WebView, " + event + ", url: " + url);
    }
}
