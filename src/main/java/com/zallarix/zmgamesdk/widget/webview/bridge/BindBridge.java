/*
 * Opens the account-binding screen when the web page asks for it. register installs a handler
 * under the BIND_METHOD name on the given CommonWebView, and each call from the page switches the
 * SDK to that screen.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.BindAccountActivity;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

public class BindBridge {


    /**
     * This is the handler name the page must call. It is a non-final public static, so a value
     * assigned before register changes the name that gets bound.
     */
    public static String BIND_METHOD = "zmg_w2cClickBind";

    public static void register(CommonWebView webView) {
        webView.registerHandler(BIND_METHOD, new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JS_METHOD_ZMG_W2C_SHOWBINDZM registerHandler data:" + data);
                // The page's data is only logged. The screen always opens with a null argument,
                // and the callback is never answered.
                ZMGameSDK.defaultSDK().switchTo(BindAccountActivity.newInstance(null));
            }
        });
    }

}
