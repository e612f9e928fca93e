/*
 * A JsCallback that discards whatever the page sends back, used for native-to-page calls that need
 * no reply.
 */
package com.zallarix.zmgamesdk.widget.webview.callback;

public class NoopJsCallback implements JsCallback {
    @Override
    public void respond(String data) {

    }
}
