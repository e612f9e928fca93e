/*
 * A handler uses this reply channel to send a string back to the web page that called it.
 */
package com.zallarix.zmgamesdk.widget.webview.callback;

public interface JsCallback {
    void respond(String data);
}
