/*
 * Pushes the isGotoNext flag to the page under zmg_c2wShouldLogin as "1" for true or "0" for
 * false, and discards any reply. A null web view makes the call a silent no-op.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.NoopJsCallback;

public class ShouldLoginBridge {

    public static void notifyShouldLogin(CommonWebView webView, boolean isGotoNext) {
        Logger.info("JsInterfaceInformWebPay zmg_c2wShouldLogin isGotoNext:" + isGotoNext);
        if (webView != null) {
            webView.callHandler("zmg_c2wShouldLogin", isGotoNext ? "1" : "0", new NoopJsCallback());
        }
    }
}
