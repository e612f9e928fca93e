/*
 * Handles channel payment in both directions. register binds a handler that passes the page's
 * payment data to ChannelMgr.preToPay, but only when ChannelMgr.isChannle() is true.
 * notifyPayCompleted pushes a completion message into whichever web view the caller supplies.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;
import com.zallarix.zmgamesdk.widget.webview.callback.NoopJsCallback;

public class ChannelPayBridge {

    /**
     * This counter is shared by every handler registered from this class. The first forwarded
     * payment gets 0.
     */
    private static int sequence = 0;

    public static void register(CommonWebView webView) {
        webView.registerHandler("zmg_w2cChannelpay", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.debug("zmg_w2cChannelpay=%s", JsonBuilder.toJson(data));
                if (ChannelMgr.isChannle()) {
                    // Post-increment passes the current value, so payments get 0, 1, 2 in order.
                    // When the channel check is false, the counter is not advanced and the page
                    // gets no answer.
                    ChannelMgr.preToPay(sequence ++, data);
                }
            }
        });
    }

    /**
     * 通知网页支付完成了
     */
    public static void notifyPayCompleted(CommonWebView webView, String data) {
        Logger.debug("zmg_c2wChannelpayCompleted");
        if (webView != null) {
            // Any reply from the page is discarded by the no-op callback.
            webView.callHandler("zmg_c2wChannelpayCompleted", data, new NoopJsCallback());
        } else {
            Logger.error("zmg_c2wChannelpayCompleted: webView is null!");
        }
    }
}
