/*
 * Tells the page whether the product fixed at register time has been paid for. Each request stores
 * the page's callback under a new sequence number and calls the pay manager's checkPay. The check
 * callback routes its result code through notifyResult, which replies "1" or "0" and removes the
 * entry.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.IdGenerator;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import java.util.Hashtable;

public class PayStateBridge {

    /**
     * Holds page callbacks awaiting a pay check, keyed by sequence. Each entry lives from its
     * request until notifyResult is called with the same seq.
     */
    private static Hashtable<Integer, JsCallback> pendingCallbacks = new Hashtable<Integer, JsCallback>();

    // 返回支付状态(计费点是否支付) 1表示支付成功，0表示失败（未购买）
    public static void register(CommonWebView webView, final int gameId, final String product) {
        webView.registerHandler("zmg_w2cGetPayState", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceWebGetProductState zmg_w2cGetPayState gameId:" + gameId + " product:"
                        + JsonBuilder.toJson((Object) product) + " data:" + JsonBuilder.toJson((Object) data));
                // seq is declared final so the anonymous check callback can capture it and answer
                // the matching entry.
                final int seq = IdGenerator.nextSequence();
                pendingCallbacks.put(seq, callback);

                ICheckPayCallback checkcallback = new ICheckPayCallback() {

                    @Override
                    public void onCheckPayResult(int resultCode) {
                        boolean paid = false;
                        // Only result code 0 counts as paid. Any other code, such as 1 or -1,
                        // reaches the page as "0".
                        if (resultCode == 0) {
                            paid = true;
                        } else {
                            paid = false;
                        }
                        notifyResult(seq, paid);
                    }
                };
                SDKCore.getInstance().getPayManager().checkPay(product, checkcallback);
            }
        });
    }

    /**
     * A seq with no stored callback, or one already answered, does nothing.
     */
    public static void notifyResult(int seq, boolean paid) {
        JsCallback callback = pendingCallbacks.get(seq);
        if (callback != null) {
            String data = paid ? "1" : "0";
            callback.respond(data);
            pendingCallbacks.remove(seq);
        }
    }
}
