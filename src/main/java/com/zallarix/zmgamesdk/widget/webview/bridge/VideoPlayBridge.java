/*
 * Reports a video-play statistics event for each page request, then passes the raw data to the
 * caller's VideoPlayListener.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.stat.LogHelper;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

public class VideoPlayBridge {

    public interface VideoPlayListener {
        void onPlay(String data);
    }

    public static void register(CommonWebView webView, final VideoPlayListener listener) {
        webView.registerHandler("zmg_w2cPlayVideo", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceWebClose registerHandler data:" + data);
                LogHelper.reportEvent("gift_video");
                // The event above is sent even when the data is empty or no listener was given. In
                // those cases only the hand-off to the listener is skipped.
                if (!TextUtils.isEmpty(data) && listener != null) {
                    listener.onPlay(data);
                }
            }
        });
    }
}
