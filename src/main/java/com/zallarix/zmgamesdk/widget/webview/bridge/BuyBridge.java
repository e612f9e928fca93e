/*
 * Passes a buy click from a web page to the pay manager. The game id, product and sequence it uses
 * are fixed when register is called, not taken from anything the page sends.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

public class BuyBridge {
    // web跳转支付
    public static void register(CommonWebView webView, final int gameId, final String product, final int seq) {
        webView.registerHandler("zmg_w2cClickBuy", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceUserPressPayButton zmg_w2cClickBuy gameId:" + gameId + " product:" + JsonBuilder.toJson(product)
                        + " seq:" + seq + " data:" + JsonBuilder.toJson(data));
                // The data argument is logged but not passed on. Each click reuses the same
                // captured seq, so repeated clicks reach onUserClickBuyBtn with identical
                // arguments.
                SDKCore.getInstance().getPayManager().onUserClickBuyBtn(product, seq);
            }
        });
    }
}
