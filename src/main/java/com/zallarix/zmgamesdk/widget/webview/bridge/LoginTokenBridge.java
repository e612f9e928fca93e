/*
 * Supplies login credentials to the page asynchronously. The handler stores the page's callback
 * under a new sequence number and sends a token request with that number. onLoginTokenResult later
 * uses the seq carried by the result to find the callback and answers with token, uid and mobileId
 * as JSON.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.IdGenerator;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.WebAuthorizeLoginTokenProtocol;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import java.util.Hashtable;

import org.json.JSONObject;

public class LoginTokenBridge {

    /**
     * Holds the callbacks still waiting for a result, keyed by sequence number. Hashtable
     * synchronizes each single get, put and remove.
     */
    private static Hashtable<Integer, JsCallback> pendingCallbacks = new Hashtable<Integer, JsCallback>();

    public static void register(CommonWebView webView) {
        webView.registerHandler("zmg_w2cGetLoginTokenAndUserId", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                Logger.info("JsInterfaceWebAuthorizeLoginToken handler data=" + JsonBuilder.toJson(data));
                // The payload's content is never read; it only has to be non-empty. Empty or null
                // data sends no request, and the page's callback is never answered.
                if (!TextUtils.isEmpty(data)) {
                    int seq = IdGenerator.nextSequence();
                    // The callback is stored before the request is sent, so a result that arrives
                    // right away can still find it.
                    pendingCallbacks.put(seq, callback);
                    WebAuthorizeLoginTokenProtocol.sendLoginToken(SDKCore.getInstance(), seq);
                } else {
                    Logger.info("JsInterfaceWebAuthorizeLoginToken.handler: product is empty? (" + JsonBuilder.toJson(data) + ")");
                }
            }
        });
    }

    public static void onLoginTokenResult(int seq, int uid, int mobileId, String token) {
        // 令牌不写入日志
        Logger.info("JsInterfaceWebAuthorizeLoginToken call seq:" + seq + " uid:" + uid + " mobileId:"
                + mobileId + " token:" + (TextUtils.isEmpty(token) ? "" : "***"));

        // An unknown or already answered seq yields null, and the result is dropped without a
        // reply.
        JsCallback callback = pendingCallbacks.get(seq);

        if (callback != null) {
            String json = "";
            try {
                JSONObject jo = new JSONObject();
                jo.put("token", token);
                jo.put("uid", uid);
                jo.put("mobileId", mobileId);
                json = jo.toString();
            } catch (Exception e) {
                Logger.error("JsInterfaceWebAuthorizeLoginToken call Exception:" + e.getMessage());
                return;
            }

            if (!TextUtils.isEmpty(json)) {
                callback.respond(json);
                // The entry is removed only after respond, so this path answers each callback at
                // most once. If building the JSON throws, the method returns early and the entry
                // stays in the table.
                pendingCallbacks.remove(seq);
            }
        }
    }
}
