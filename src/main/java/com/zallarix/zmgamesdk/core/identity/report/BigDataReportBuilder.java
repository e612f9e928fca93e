/*
 * Base for encrypted analytics packets. Subclasses collect key/value params, then pass ordered
 * columns from toJson to buildPacket, which joins them with tabs, encrypts the text and wraps it
 * with a token in a headers/body JSON. The key, its expiry and the token are static, so all
 * instances share one cache. fetchKey refreshes that cache over HTTP once the key is empty or the
 * clock reaches the expiry. toSafeString turns nulls into empty strings wherever values are
 * stringified.
 */
package com.zallarix.zmgamesdk.core.identity.report;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.checksum.DesUtils;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BigDataReportBuilder extends ReportBuilder {
    private int reportType = 0;
    /**
     * Shared by all instances, filled only by fetchKey, and reused until keyExpiresAt.
     */
    private static String cachedKey;
    /**
     * Compared with System.currentTimeMillis() in getKey. It is zero until a fetch succeeds, so
     * before then the time check alone forces a fetch.
     */
    private static long keyExpiresAt;
    /**
     * Sent in each packet's headers; it comes from the same response as the key, so it changes
     * whenever the key is refetched.
     */
    private static String cachedToken;

    /**
     * Read back by index in serializeParams, so the list order is the order the pairs appear in
     * the packet.
     */
    private HashList<String, String> params = null;


    protected BigDataReportBuilder(int reportType) {
        this.params = new HashList<>();
        this.reportType = reportType;
    }


    public abstract JSONObject toJson();


    protected int getReportType() {
        return reportType;
    }


    protected BigDataReportBuilder putParam(@NonNull String key, Object value) {
        // Values are stored as strings, and null becomes "", so the packet gets an empty value
        // rather than the text "null".
        String safeValue = toSafeString(value);
        params.put(key, safeValue);
        return this;
    }


    // Takes alternating keys and values; ignored unless the count is even.
    protected BigDataReportBuilder putParams(Object... keyValues) {
        if (!CollectionUtils.isEmpty(keyValues) && keyValues.length % 2 == 0) {
            for (int i = 0; i < keyValues.length; i += 2) {
                // Keys also go through toSafeString, so a null key is stored as an empty key.
                String key = toSafeString(keyValues[i]);
                Object value = keyValues[i + 1];
                putParam(key, value);
            }
        }
        return this;
    }


    protected String serializeParams() {
        // Builds "key:value" pairs joined by commas, with no escaping; for example, params a=1 and
        // b=2 give "a:1,b:2". With no params the result is "".
        String str = "";
        if (!CollectionUtils.isEmpty(params)) {
            boolean first = true;
            for (int i = 0; i < params.size(); i++) {
                if (!first) {
                    str += ",";
                } else {
                    first = false;
                }
                String key = params.keyAt(i);
                String value = params.getAt(i);
                str += key + ":" + value;
            }
        }
        return str;
    }


    // Joins the columns with tabs and encrypts them with the server-issued key.
    protected JSONObject buildPacket(@NonNull Object... columnValues) {
        String[] array = new String[columnValues.length];
        for (int i = 0; i < columnValues.length; i++) {
            String value = toSafeString(columnValues[i]);
            array[i] = value;
        }
        String data = TextUtils.join("\t", array);
        JSONObject json = new JSONObject();
        try {
            ToggleLogger.info("BigDataPacker, innerBuild, data: " + data);
            // getKey can make a synchronous HTTP request here when the cache is empty or expired;
            // the encrypted text is lowercased before it becomes the body.
            data = DesUtils.desEncrypt(data, getKey()).toLowerCase();
            JSONObject headers = new JSONObject();
            headers.put("_enc", 1);
            // Read after getKey, so the token comes from the same fetch as the key just used; it
            // stays null until a fetch has succeeded.
            headers.put("_token", cachedToken);
            json.put("headers", headers);
            json.put("body", data);

        } catch (Exception e) {
            // Any exception is only logged, and the JSON built so far is returned, which may be
            // empty.
            Logger.error("fail to build big data, error: " + e.getMessage());
        }
        return json;
    }


    private String getKey() {
        // Refetches when no key is cached or the stored expiry has passed; otherwise the cached
        // key is reused without a request.
        if (TextUtils.isEmpty(cachedKey) || System.currentTimeMillis() >= keyExpiresAt) {
            fetchKey();
        } else {
            Logger.debug("Using cached key and token");
        }
        return cachedKey;
    }

    /**
     * Expects the response's "data" field to be a JSON string holding key, expires and token. An
     * empty response changes nothing, and a parse error is only logged.
     */
    private void fetchKey() {
        String url = getKeyUrl();
        String json = OkHttpUtil.get(url);
        if (!"".equals(json)) {
            try {
                JSONObject jsonData = new JSONObject(json);
                String dataValue = jsonData.getString("data");
                JSONObject obj = new JSONObject(dataValue);
                cachedKey = obj.getString("key");
                keyExpiresAt = obj.getLong("expires");
                cachedToken = obj.getString("token");
                StringBuilder sb = new StringBuilder();
                sb.append("get Key by: ").append(url).append(" expires: ").append(keyExpiresAt);
                Logger.debug(sb.toString());
            } catch (JSONException e) {
                Logger.error("get EnCrypto info failed");
            }
        }
    }

    private static String getKeyUrl() {
        // Picks one of two endpoints by EnvironmentType.isInnerA() and passes it through
        // UrlConfig.local.
        return UrlConfig.local(EnvironmentType.isInnerA() ? "http://203.0.113.10:18220/v1/secret/client" : "https://dataservice.example/v1/secret/client");
    }

    @Override
    protected String toSafeString(Object obj) {
        if (obj == null) {
            return "";
        } else {
            String string = obj.toString();
            if (string == null) {
                string = "";
            }
            return string;
        }
    }
}
