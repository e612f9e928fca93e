/*
 * Turns the page's close request into a call on a caller-supplied CloseWebviewListener, passing
 * the page's data through unchanged. The bridge itself closes nothing.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

public class CloseWebviewBridge {

    public interface CloseWebviewListener {
        void onClose(String data);
    }

    public static void register(CommonWebView webView, final CloseWebviewListener listener) {
        webView.registerHandler("zmg_w2cCloseWebview", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceWebClose registerHandler data:" + data);
                // A null listener is accepted at register time. In that case the request is only
                // logged, and the page's callback is never answered.
                if (listener != null) {
                    listener.onClose(data);
                }
            }
        });
    }
}
