/*
 * Sends a QA report in three chained HTTP steps on the shared DataUploader executor: fetch a
 * token, post the packet as JSON with that token, then zip the screen captures on external storage
 * and upload the archive. Each step runs only if the previous server reply parses as JSON with ret
 * set to true; otherwise the chain stops after logging or printing the error. Nothing is reported
 * back to the caller.
 */
package com.zallarix.common.constant;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.common.feature.NetTypeChecker;
import com.zallarix.common.feature.OkHttpUtil;
import com.zallarix.common.sys.UploadLog;
import com.zallarix.common.sys.ZipUtil;
import com.zallarix.net.packet.SortedParamPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QAUploader extends DataUploader {

    private static QAUploader instance = new QAUploader();

    public static QAUploader getInstance() {
        return instance;
    }

    @Override
    public void init(Context p_context) {
        super.init(p_context);
    }

    /**
     * Base URLs end with a slash so that endpoint names such as get_dy_token can be appended
     * directly.
     */
    @Override
    protected String getBaseUrl() {
        if (NetTypeChecker.isMode2()) {
            return "http://10.17.17.11/";
        } else if (NetTypeChecker.isMode1()) {
            return "http://" + GlobalConfig.serverHost() + ":80/";
        } else {
            return "http://qa.example/";
        }
    }

    /**
     * Only queuing is synchronized; the token request and the rest of the chain run later on the
     * single shared executor thread, behind any other queued uploads.
     */
    public synchronized void upload(final SortedParamPacket packet) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = getBaseUrl() + "get_dy_token";
                UploadLog.debug("QAUploader, post, url: " + url);
                // The token request posts an empty form.
                String result = OkHttpUtil.postForm(url, new HashMap<String, String>());
                UploadLog.info("DataUploader, sendPost, result: " + result);

                String tokenId = parseToken(result);
                if (tokenId != null) {
                    packet.setToken(tokenId);
                    postData(packet);
                }
            }
        });
    }

    /**
     * Returns null when the reply is not JSON, lacks ret or token_id, or has ret false; in the
     * last case the server's info text is logged.
     */
    private String parseToken(String p_data) {
        String tokenId = null;
        try {
            JSONObject object = new JSONObject(p_data);
            boolean ret = object.getBoolean("ret");
            if (ret) {
                tokenId = object.getString("token_id");
            } else {
                UploadLog.warn("QA get token error =" + object.getString("info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenId;
    }

    private void postData(SortedParamPacket packet) {
        final String data = packet.toJsonString();
        final String path = packet.getHeaderString();

        String url;
        // An empty header string posts to the base URL itself.
        if (TextUtils.isEmpty(path)) {
            url = getBaseUrl();
        } else {
            url = getBaseUrl() + path;
        }
        UploadLog.debug("DataUploader, post, url: " + url);
        String result = OkHttpUtil.postJson(url, data);
        UploadLog.info("DataUploader, sendPost, result: " + result);

        try {
            JSONObject object = new JSONObject(result);
            boolean ret = object.getBoolean("ret");
            if (ret) {
                // The token doubles as the zip file name.
                uploadPics(packet.getToken());
            } else {
                UploadLog.debug("upload error =" + object.getString("info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadPics(String p_name) {
        String url = getBaseUrl() + "upload_dy_picfiles";

        try {
            // The archive is written as apm/<token>.zip, beside the QAScreenCapture folder it is
            // built from.
            String fileZipPath = Environment.getExternalStorageDirectory() +
                    "/apm/" + p_name + ".zip";
            ZipUtil.zipDirectory(Environment.getExternalStorageDirectory() +
                    "/apm/QAScreenCapture/", fileZipPath);
            final File zipFile = new File(fileZipPath);

            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("type", "txt");

            OkHttpUtil.uploadFiles(url, paramMap, new ArrayList<File>() {
                {
                    add(zipFile);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
