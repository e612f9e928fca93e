/*
 * Handles a video-download click from the page. It reports a statistics event, parses the page's
 * data as JSON, reads its "android" field, and passes that URL to the caller's
 * VideoDownloadListener.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.stat.LogHelper;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadBridge {

    public interface VideoDownloadListener {
        void onDownload(String url);
    }

    public static void register(CommonWebView webView, final VideoDownloadListener listener) {
        webView.registerHandler("zmg_w2cClickVideoDownload", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceWebClickVideoDownload registerHandler data:" + data);
                // The event is reported before any parsing, so every click is counted even when
                // its data turns out unusable.
                LogHelper.reportEvent("gift_videoclick");
                JSONObject json = null;
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A parse failure leaves json null, and optString gives an empty string for a
                // missing key. Both cases end without calling the listener.
                String url = json != null ? json.optString("android") : null;
                if (!TextUtils.isEmpty(url) && listener != null) {
                    listener.onDownload(url);
                }
            }
        });
    }
}
