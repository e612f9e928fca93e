package com.zallarix.cc.uploadloglib.upload;

import android.net.Uri;

import com.zallarix.cc.uploadloglib.util.Logger;
import com.zallarix.cc.uploadloglib.util.UploadConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the log server whether and where to upload: GET <server><path>?app_id=..&account=.. answers
 * {"upload": true|false, "url": "<upload URL>"}. A URL starting with "/" is on the same server.
 */
public class UploadConnection {
    private String appId;
    private String path;
    private String account;
    private String serverUrl;
    private HttpURLConnection connection;

    public UploadConnection() {
    }

    public void init(String appId, String path, String account) {
        this.appId = appId;
        this.path = path;
        this.account = account;
    }

    /**
     * True when the server wants an upload and gave its URL. The URL is kept whenever the server
     * gave one, so that a forced upload can still use it.
     */
    public boolean connect() {
        serverUrl = null;
        try {
            String base = UploadConstants.serverBase();
            String url = Uri.parse(base + path).buildUpon()
                    .appendQueryParameter("app_id", appId)
                    .appendQueryParameter("account", account)
                    .build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("UploadConnection, check answered " + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            String uploadUrl = reply.optString("url", "");
            if (!uploadUrl.isEmpty()) {
                serverUrl = uploadUrl.startsWith("/") ? base + uploadUrl : uploadUrl;
            }
            return reply.optBoolean("upload", false) && serverUrl != null;
        } catch (Exception e) {
            Logger.error("UploadConnection, check failed:", String.valueOf(e));
            return false;
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
