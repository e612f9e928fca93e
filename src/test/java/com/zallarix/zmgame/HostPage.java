package com.zallarix.zmgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page's half of a web view's bridge (the WebViewJavascriptBridge script that BridgeScripts
 * injects), for the start and the tests that name it in @Config. No page script runs on the host,
 * so the player's hand plays the page's calls (the action `page <handler> [data]`, see Host): a
 * call waits in the page's queue, the page asks the app to fetch it ("yy://__QUEUE_MESSAGE__/"),
 * and the queue goes back as "yy://return/_fetchQueue/<json>" when the app runs _fetchQueue. What
 * the app hands the page prints a line: `[page] heard <handler> <data>` for a call,
 * `[page] answer to <handler>: <data>` for the answer to one of the page's calls. A forum page's
 * calls to the objects the app names for it go to those objects (call).
 */
@Implements(WebView.class)
public class HostPage extends ShadowWebView {
    private static final String FROM_NATIVE = "WebViewJavascriptBridge._handleMessageFromNative(";
    private static final Map<WebView, JSONArray> queues = new WeakHashMap<>();
    /** The handler each of the page's calls went to, by its callbackId. */
    private static final Map<String, String> calls = new HashMap<>();

    @RealObject
    private WebView web;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        try {
            if (script.startsWith(FROM_NATIVE)) {
                JSONObject message = new JSONObject((String) new JSONTokener(
                        script.substring(FROM_NATIVE.length(), script.lastIndexOf(')'))).nextValue());
                System.out.println(message.has("responseId")
                        ? "[page] answer to " + calls.get(message.getString("responseId")) + ": " + message.optString("responseData")
                        : "[page] heard " + message.optString("handlerName") + " " + message.optString("data"));
            } else if (script.startsWith("WebViewJavascriptBridge._fetchQueue(")) {
                JSONArray queue = queues.remove(web);
                String url = "yy://return/_fetchQueue/"
                        + URLEncoder.encode(queue == null ? "[]" : queue.toString(), StandardCharsets.UTF_8);
                new Handler(Looper.getMainLooper()).post(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page calls the app's handler with data, as its callHandler does; or, where the app named
     * an object for the page (addJavascriptInterface), window.&lt;handler&gt;.handle(data) on the
     * page's bridge thread.
     */
    static void call(WebView web, String handler, String data) {
        Object named = shadowOf(web).getJavascriptInterface(handler);
        if (named != null) {
            new Thread(() -> {
                try {
                    named.getClass().getMethod("handle", String.class).invoke(named, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }, "JavaBridge").start();
            return;
        }
        String callbackId = "js_cb_" + (calls.size() + 1);
        calls.put(callbackId, handler);
        try {
            queues.computeIfAbsent(web, w -> new JSONArray())
                    .put(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
    }
}
