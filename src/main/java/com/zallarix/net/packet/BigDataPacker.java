package com.zallarix.net.packet;

import android.text.TextUtils;

import com.zallarix.collection2.HashList;
import com.zallarix.common.sys.UploadLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Packer for big data, with concatenated tab key value string as body and
 * no header but an empty JSONObject.
 *
 */

public abstract class BigDataPacker extends BasePacket {
    /**
     * Fixes type to 1, which matches getType; getType returns 1 whatever the field holds.
     */
    protected BigDataPacker() {
        super();
        type = 1;
    }

    /**
     * Escape and concatenate params with preset pattern and return it
     */
    protected String serializeParams(HashList<String, String> params) {
        return serializeParams(params, true);
    }

    /**
     * Joins entries as key:value, separated by commas, in list order. Null or empty params give
     * "". Only values are escaped and keys go in as they are, e.g. a -> "x:y" gives "a:x%3ay".
     */
    protected String serializeParams(HashList<String, String> params, boolean escape) {
        boolean first = true;
        String s = "";
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < params.size(); ++i) {
                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }

                String value = params.getByPosition(i);
                if (escape) {
                    value = escape(value);
                }
                sb.append(params.getKeyByPosition(i) + ":" + value);
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * The server expects a one-element array, e.g. [{"header":{},"body":"..."}].
     */
    @Override
    public String toJsonString() {
        JSONObject json = buildJsonObject();
        JSONArray jsonarray = new JSONArray();
        jsonarray.put(json);
        return jsonarray.toString();
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Null becomes "". Encoding ':', ',' and '&' stops a value from splitting into extra key:value
     * pairs or list entries.
     */
    protected String escape(String data) {
        data = (data == null) ? "" : data;

        data = data.replace(":", "%3a");
        data = data.replace(",", "%2c");
        data = data.replace("&", "%26");

        return data;
    }

    /**
     * Override to build the packet object
     */
    public abstract JSONObject buildJsonObject();

    /**
     * Build the packet with the given elements joined into the "body" string. TAB is used as separator
     * between elements.
     */
    protected JSONObject buildPacket(Object... args) {
        // Null arguments become empty fields, so field positions hold: ("a", null, 3) gives
        // "a\t\t3".
        String[] val = new String[args.length];
        for (int i = 0; i < args.length; ++i) {
            val[i] = toSafeString(args[i]);
        }
        String data = TextUtils.join("\t", val);
        JSONObject json = new JSONObject();

        // A failed put is logged, and the possibly incomplete object is still returned.
        try {
            UploadLog.debugLog("BigDataPacker, innerBuild, data: " + data);
            json.put("header", new JSONObject());
            json.put("body", data);
        } catch (Exception e) {
            UploadLog.error("fail to build big data, error: " + e.getMessage());
        }
        return json;
    }

}
