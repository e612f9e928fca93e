package com.zallarix.zmgamesdk.widget.webview;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zallarix.zmgamesdk.core.misc.SchemeParser;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;
import com.zallarix.zmgamesdk.widget.webview.callback.NoopJsCallback;
import com.zallarix.zmgamesdk.widget.webview.message.StartUpMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A web view that talks with its page over the WebViewJavascriptBridge protocol (the page side is
 * BridgeScripts). The page calls the handlers registered here; callHandler calls the page's
 * handlers, and each answer reaches the callback given with its call. Calls made before the first
 * page has loaded wait in the start-up list, which the web view client sends once the page is
 * ready.
 */
public class MultiWebView extends WebView {
    private static final String FETCH_QUEUE = "_fetchQueue";

    private final Map<String, JsHandler> handlers = new Hashtable<>();
    private final Map<String, JsCallback> responseCallbacks = new Hashtable<>();
    private List<StartUpMessage> startUpMessageList = new ArrayList<>();
    private long uniqueId = 0;

    public MultiWebView(Context context) {
        super(context);
    }

    public MultiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void registerHandler(String handlerName, JsHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName, String data, JsCallback callback) {
        StartUpMessage message = new StartUpMessage();
        message.handlerName = handlerName;
        message.data = data;
        if (callback != null) {
            String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, callback);
            message.callbackId = callbackId;
        }
        queueMessage(message);
    }

    public List<StartUpMessage> getStartUpMessageList() {
        return startUpMessageList;
    }

    public void setStartUpMessageList(List<StartUpMessage> list) {
        startUpMessageList = list;
    }

    /**
     * The page has messages waiting ("yy://__QUEUE_MESSAGE__/"): ask it for its queue, which comes
     * back through dispatchReturn.
     */
    public void handleScheme() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("WebViewJavascriptBridge._fetchQueue();", null);
            }
        });
    }

    /**
     * Handles what the page returned: its queue of calls to this side's handlers and answers to
     * this side's calls.
     */
    public void dispatchReturn(SchemeParser.Result result) {
        if (!FETCH_QUEUE.equals(result.function) || TextUtils.isEmpty(result.data)) {
            return;
        }
        List<StartUpMessage> messages;
        try {
            messages = StartUpMessage.parseList(result.data);
        } catch (JSONException e) {
            Logger.error("MultiWebView, bad message queue: " + result.data);
            return;
        }
        for (StartUpMessage message : messages) {
            if (!TextUtils.isEmpty(message.responseId)) {
                JsCallback callback = responseCallbacks.remove(message.responseId);
                if (callback != null) {
                    callback.respond(message.responseData);
                }
                continue;
            }
            JsHandler handler = message.handlerName == null ? null : handlers.get(message.handlerName);
            if (handler == null) {
                Logger.warn("MultiWebView, no handler for " + message.handlerName);
                continue;
            }
            handler.handle(message.data, responderFor(message.callbackId));
        }
    }

    private JsCallback responderFor(final String callbackId) {
        if (TextUtils.isEmpty(callbackId)) {
            return new NoopJsCallback();
        }
        return new JsCallback() {
            @Override
            public void respond(String data) {
                StartUpMessage answer = new StartUpMessage();
                answer.responseId = callbackId;
                answer.responseData = data;
                queueMessage(answer);
            }
        };
    }

    private void queueMessage(StartUpMessage message) {
        if (startUpMessageList != null) {
            startUpMessageList.add(message);
        } else {
            dispatch(message);
        }
    }

    /**
     * Hands one message to the page.
     */
    public void dispatch(StartUpMessage message) {
        final String script = "WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toJson()) + ");";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }
}
