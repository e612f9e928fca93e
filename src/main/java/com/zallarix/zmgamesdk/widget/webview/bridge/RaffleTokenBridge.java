/*
 * Forwards a token posted by the web page to AdApi.sendRaffleToken. It adds a flag, taken from the
 * config store, saying whether the current account is a visitor.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.ad.AdApi;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import java.util.HashMap;

public class RaffleTokenBridge {

    public interface RaffleListener {

    }

    public static String RAFFLE_TOKEN_METHOD = "zmg_w2cSendRaffleToken";

    public static void register(CommonWebView webView, final RaffleListener listener) {
        webView.registerHandler(RAFFLE_TOKEN_METHOD, new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JS_METHOD_ZMG_W2C_SENDRAFFLETOKEN registerHandler data:" + data);
                // Empty or null data sends nothing. The page's callback goes unanswered in both
                // branches.
                if (!TextUtils.isEmpty(data)) {
                    HashMap<String, String> params = new HashMap<>();
                    // The flag is sent as the text of a boolean, "true" or "false". The page's
                    // data goes under "token" unchanged.
                    params.put("tourist", String.valueOf(SDKCore.getInstance().getConfigStore().isVisitor()));
                    params.put("token", data);
                    AdApi.sendRaffleToken(params);
                }
            }
        });
    }

}
