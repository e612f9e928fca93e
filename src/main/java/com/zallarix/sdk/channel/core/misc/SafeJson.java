/*
 * Reads strings from JSON text without ever throwing.
 */
package com.zallarix.sdk.channel.core.misc;

import org.json.JSONObject;

public class SafeJson {

    private JSONObject mJson = null;

    /**
     * Null or malformed text leaves mJson null, and every lookup then returns the caller's
     * default.
     */
    public SafeJson(String jsonStr) {
        try {
            mJson = new JSONObject(jsonStr);
        } catch (Exception e) {

        }
    }

    public String getString(String key, String def) {
        return mJson != null ? mJson.optString(key, def) : def;
    }
}
