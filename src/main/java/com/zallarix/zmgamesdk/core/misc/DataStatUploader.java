package com.zallarix.zmgamesdk.core.misc;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the voice engine's data-stat log files to the SDK's server (multipart "files"); the
 * server's code 1 deletes them here.
 */
public class DataStatUploader {

    public static void upload(List<File> files) {
        if (files.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("project", SDKConfig.projectName);
        OkHttpUtil.uploadLogFiles(UrlConfig.getDataStatUploadUrl(), params, new ArrayList<>(files));
    }
}
