/*
 * Wraps the QA JSON built by PerfCollector as an upload packet for QAUploader. The constructor
 * sets the inherited type and prefix; the prefix is a screen-capture image path named by the
 * upload time. toJsonString flattens the JSON's fields, plus the inherited token, into
 * buildSortedQuery's alternating key and value arguments.
 */
package com.zallarix.monitor.report;

import android.os.Environment;

import com.zallarix.net.packet.SortedParamPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class QaUploadTask extends SortedParamPacket {
    private JSONObject info;

    public QaUploadTask(JSONObject info) {
        this.info = info;

        type = 1;
        // One image path per upload time, e.g. uploadtime 1234 gives "<external
        // storage>/apm/QAScreenCapture/1234.jpg".
        prefix = Environment.getExternalStorageDirectory()
                + "/apm/QAScreenCapture/" + this.info.optInt("uploadtime")
                + ".jpg";
    }

    @Override
    public String getPacketName() {
        String result = null;
        try {
            // getString turns the stored int into text, so uploadtime 1234 names the packet
            // "1234"; a missing value leaves the name null.
            result = info.getString("uploadtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getHeaderString() {
        return "upload_dy_info";
    }

    @Override
    public String getBodyString() {
        return null;
    }

    @Override
    public String toJsonString() {
        // Arguments alternate key and value. The opt getters send "" or 0 for a missing field.
        return buildSortedQuery(
                "engine_version", info.optString("engine_version"),
                "package_version", info.optString("package_version"),
                "script_version", info.optString("script_version"),
                "token_id", token,
                "deviceinfo", info.optString("deviceinfo"),
                "uploadtime", info.optInt("uploadtime"),
                "sumtime", info.optInt("sumtime"),
                "appname", info.optString("appname"),
                "appversion", info.optString("appversion"),
                "device_identifier", info.optString("device_identifier"),
                "scene", info.optString("scene"),
                "group_key", info.optString("group_key"),
                "test_tag", info.optString("test_tag"),
                "is_competing", info.optInt("is_competing"),
                "bhas_pic", info.optInt("bhas_pic"),
                "content", info.optJSONArray("content").toString());
    }
}
