/*
 * Exercises MultiWebView's JavaScript bridge in both directions without loading a page. pageQueue
 * builds the parsed return URL the page would hand back, dispatchReturn feeds it to the view, and
 * lastMessageToPage unwraps the last evaluated script to read what the view sent. The first test
 * routes a queued page call to a registered JsHandler and checks that the response carries the
 * page's callbackId. The second holds a native call as a StartUpMessage, dispatches it, and
 * answers it with a responseId matching the callbackId the view generated.
 */
package com.zallarix.zmgamesdk.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zallarix.zmgamesdk.core.misc.SchemeParser;
import com.zallarix.zmgamesdk.widget.webview.callback.JsCallback;
import com.zallarix.zmgamesdk.widget.webview.callback.JsHandler;
import com.zallarix.zmgamesdk.widget.webview.message.StartUpMessage;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/**
 * The page bridge: the page's queued calls reach the registered handlers and their answers go back
 * to the page; calls to the page wait until it has loaded and their answers reach the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiWebViewTest {

    /** What the page hands back as "yy://return/_fetchQueue/<queue>". */
    private static SchemeParser.Result pageQueue(String json) throws Exception {
        // The JSON is URL-encoded so its quotes, brackets, spaces and ampersands travel as one
        // path segment; the handler still receives "p 1&2" intact.
        return SchemeParser.parse("yy://return/_fetchQueue/" + URLEncoder.encode(json, "UTF-8"));
    }

    /** The message the last script handed to the page. */
    private static JSONObject lastMessageToPage(MultiWebView view) throws Exception {
        String script = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        // The argument between the first '(' and the last ')' is a JSON string literal;
        // JSONTokener turns it into a Java string, which is then parsed as the message object.
        String quoted = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    @Test
    public void pageCallReachesHandlerAndItsAnswerGoesBack() throws Exception {
        MultiWebView view = new MultiWebView(RuntimeEnvironment.getApplication());
        // As the second test shows, while this list exists, outgoing messages are held in it
        // rather than evaluated, so clearing it lets the answer be evaluated straight away.
        view.setStartUpMessageList(null);
        final String[] received = new String[1];
        view.registerHandler("zmg_w2cGetPayState", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                received[0] = data;
                callback.respond("1");
            }
        });

        // The second entry names no registered handler and has no callbackId; the last script
        // being the first call's answer shows it produced no later message.
        view.dispatchReturn(pageQueue("[{\"handlerName\":\"zmg_w2cGetPayState\",\"data\":\"p 1&2\",\"callbackId\":\"js_cb_1\"},"
                + "{\"handlerName\":\"unknown\",\"data\":\"x\"}]"));

        assertEquals("p 1&2", received[0]);
        JSONObject answer = lastMessageToPage(view);
        assertEquals("js_cb_1", answer.getString("responseId"));
        assertEquals("1", answer.getString("responseData"));
    }

    @Test
    public void callBeforeLoadWaitsAndAnswerReachesCallback() throws Exception {
        MultiWebView view = new MultiWebView(RuntimeEnvironment.getApplication());
        final String[] answer = new String[1];
        view.callHandler("zmg_c2wWakeCSMBuy", "go", new JsCallback() {
            @Override
            public void respond(String data) {
                answer[0] = data;
            }
        });
        // With no page loaded, the call is held as one StartUpMessage instead of being evaluated.
        assertEquals(1, view.getStartUpMessageList().size());
        StartUpMessage waiting = view.getStartUpMessageList().get(0);

        // The page has loaded: the web view client hands the waiting calls over.
        view.dispatch(waiting);
        view.setStartUpMessageList(null);
        JSONObject call = lastMessageToPage(view);
        assertEquals("zmg_c2wWakeCSMBuy", call.getString("handlerName"));
        assertEquals("go", call.getString("data"));

        // Echoing the view's own generated callbackId as responseId routes the page's answer to
        // the JsCallback.
        view.dispatchReturn(pageQueue("[{\"responseId\":\"" + call.getString("callbackId") + "\",\"responseData\":\"done\"}]"));
        assertEquals("done", answer[0]);
    }
}
