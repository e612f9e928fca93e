/*
 * Receives the data string of a web page call, plus a callback for answering it.
 */
package com.zallarix.zmgamesdk.widget.webview.callback;

public interface JsHandler {
    void handle(String data, JsCallback callback);
}
