package com.zallarix.zmgamesdk.widget.webview.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the page bridge (WebViewJavascriptBridge protocol). A call carries handlerName,
 * data and, when an answer is wanted, callbackId; an answer carries responseId (the call's
 * callbackId) and responseData.
 */
public class StartUpMessage {
    public String callbackId;
    public String responseId;
    public String responseData;
    public String data;
    public String handlerName;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("callbackId", callbackId);
            json.putOpt("responseId", responseId);
            json.putOpt("responseData", responseData);
            json.putOpt("data", data);
            json.putOpt("handlerName", handlerName);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Reads the page's message queue, a JSON array of messages; what is not a message is skipped.
     */
    public static List<StartUpMessage> parseList(String jsonArray) throws JSONException {
        List<StartUpMessage> messages = new ArrayList<>();
        JSONArray array = new JSONArray(jsonArray);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            StartUpMessage message = new StartUpMessage();
            message.callbackId = optString(json, "callbackId");
            message.responseId = optString(json, "responseId");
            message.responseData = optString(json, "responseData");
            message.data = optString(json, "data");
            message.handlerName = optString(json, "handlerName");
            messages.add(message);
        }
        return messages;
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
