/*
 * Answers the page's request for the channel number with SdkGlobals.channelId, read on each call
 * and sent back as a decimal string.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.core.stat.SdkGlobals;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

public class ChannelCodeBridge {

    public static void register(CommonWebView webView) {
        webView.registerHandler("zmg_w2cGetChannelCode", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                int code = SdkGlobals.channelId; // 渠道号
                Logger.info("zmg_w2cGetChannelCode handler data=" + JsonBuilder.toJson(data) + ";return " + code);
                // The value is read at call time, so a channelId changed after register is still
                // reflected. For example, a channelId of 7 is answered as "7".
                callback.respond(String.valueOf(code));
            }
        });
    }
}
