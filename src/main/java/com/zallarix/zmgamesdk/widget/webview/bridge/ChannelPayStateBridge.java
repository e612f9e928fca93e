/*
 * Tells the page whether channel payment is enabled. The handler checks ChannelMgr.isChannle() on
 * each request and responds "1" for true or "0" for false.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import java.util.Hashtable;

public class ChannelPayStateBridge {

    private static Hashtable<Integer, JsCallback> pendingCallbacks = new Hashtable<Integer, JsCallback>();

    public static void register(CommonWebView webView) {
        webView.registerHandler("zmg_w2cGetChannelpayState", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                // The state is evaluated per request rather than at register time, so the answer
                // always follows the current channel state.
                int state = ChannelMgr.isChannle() ? 1  : 0;
                Logger.info("zmg_w2cGetChannelpayState handler data=" + JsonBuilder.toJson(data) + ";return " + state);
                callback.respond(String.valueOf(state));
            }
        });
    }

    // 返回渠道是否开启状态 1:开启，0:关闭
}
