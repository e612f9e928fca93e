/*
 * Relays the page's video-end notice to a caller-supplied VideoPlayEndListener, passing the data
 * string as received.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

public class VideoPlayEndBridge {

    public interface VideoPlayEndListener {
        void onPlayEnd(String data);
    }

    public static void register(CommonWebView webView, final VideoPlayEndListener listener) {
        webView.registerHandler("zmg_w2cVideoPlayEnd", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceWebClose registerHandler data:" + data);
                // If the data is empty or null, or there is no listener, only the log line runs.
                // No statistics event is sent here, and the page gets no answer.
                if (!TextUtils.isEmpty(data) && listener != null) {
                    listener.onPlayEnd(data);
                }
            }
        });
    }
}
