/*
 * Opens a FAQ page on request from the web page. The handler parses the page's data as a JSON
 * object, reads its category and question, wraps them in a PayTextEvent, and asks ViewDispatcher
 * to show it.
 */
package com.zallarix.zmgamesdk.widget.webview.bridge;

import com.zallarix.zmgamesdk.boot.ViewDispatcher;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.event.faq.PayTextEvent;
import com.zallarix.zmgamesdk.widget.webview.CommonWebView;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqBridge {
    public interface FaqListener {

    }

    public static void register(CommonWebView webView, final FaqListener listener) {
        webView.registerHandler("zmg_w2cOpenFAQ", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                try {
                    JSONObject jo = new JSONObject(data);
                    // getString throws JSONException when a key is missing. So data lacking either
                    // category or question, or data that is not JSON at all, ends in the catch
                    // block and no page opens.
                    String category = jo.getString("category");
                    String question = jo.getString("question");
                    Logger.info("JsInterfaceFAQ category:" + category + " question:" + question);
                    PayTextEvent event = PayTextEvent.create(category, question);
                    ViewDispatcher.getInstance().showPage(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error("JsInterfaceFAQ registerHandler got error: " + e.getMessage());
                }
            }
        });
    }
}
