/*
 * Opens the phone-binding screen when the web page asks for it. register binds a handler under
 * BIND_TEL_METHOD, and every call from the page switches the SDK to that screen.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.BindPhoneActivity;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

public class BindTelBridge {

    public static String BIND_TEL_METHOD = "zmg_w2cClickBindTel";

    public static void register(CommonWebView webView) {
        webView.registerHandler(BIND_TEL_METHOD, new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceWebShowBindPhone registerHandler data:" + data);
                // Whatever the page sends reaches only the log line above. The callback is left
                // unanswered, so the page gets no reply from this call.
                ZMGameSDK.defaultSDK().switchTo(BindPhoneActivity.newInstance(null));
            }
        });
    }
}
