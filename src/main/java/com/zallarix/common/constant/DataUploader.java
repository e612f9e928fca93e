/*
 * Turns a BasePacket into an HTTP GET or JSON POST and runs it on a shared background thread. send
 * rejects null packets; sendPacket reads the packet's data, path, body and type on the caller's
 * thread, then queues a task that builds the URL, sends through OkHttpUtil and reports the boolean
 * result to the packet's listener. Subclasses change the base URL by overriding getBaseUrl.
 */
package com.zallarix.common.constant;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.common.feature.NetTypeChecker;
import com.zallarix.common.feature.OkHttpUtil;
import com.zallarix.common.sys.UploadLog;
import com.zallarix.net.packet.BasePacket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataUploader {

    /**
     * One static thread with an unbounded queue, shared by all subclasses, so queued uploads run
     * one at a time in submission order.
     */
    protected static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<Runnable>());

    public void init(Context p_context) {
        OkHttpUtil.init(p_context);
    }

    protected String getBaseUrl() {
        if (NetTypeChecker.isMode2()) {
            return "http://10.17.64.213:39989/";
        } else if (NetTypeChecker.isMode1()) {
            return "http://" + GlobalConfig.serverHost() + ":39989/";
        } else {
            return "https://report.example/";
        }
    }

    void send(BasePacket packet) {
        if (packet == null) {
            UploadLog.warn("DataUploader: cannot send empty packer.");
            return;
        }
        sendPacket(packet);
    }

    private synchronized void sendPacket(BasePacket packet) {
        final String data = packet.toJsonString();
        final String path = packet.getHeaderString();
        final String bodyString = packet.getBodyString();
        final int type = packet.getType();
        UploadLog.debugLog("DataUploader, data, data: " + data);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean sendResult = false;
                // a non-empty body string is used as the full target url
                String url = TextUtils.isEmpty(bodyString) ? getBaseUrl() + path : bodyString;
                switch (type) {
                    // GET appends the JSON string to the URL unchanged, e.g. base "B/", path "p"
                    // and data "d" give "B/pd"; success is whatever isUrlAvailable reports.
                    case 0:
                        url = url + data;
                        UploadLog.debug("DataUploader, getData, url: " + url);
                        sendResult = OkHttpUtil.isUrlAvailable(url);
                        UploadLog.info("DataUploader, sendGet, result: " + sendResult);
                        break;

                    case 1:
                        UploadLog.debugLog("DataUploader, post, url: " + url);
                        sendResult = OkHttpUtil.postJsonCheck(url, data);
                        UploadLog.info("DataUploader, sendPost, result: " + sendResult);
                        break;

                    // An unknown type leaves sendResult false, so the listener gets onFailure.
                    default:
                        UploadLog.warn("bigData: packer not supported to send.");
                        break;
                }
                // The listener is read when the task runs, not when it is queued, and its
                // callbacks run on the executor thread.
                if (packet.listener != null) {
                    if (sendResult) {
                        packet.listener.onSuccess();
                    } else {
                        packet.listener.onFailure();
                    }
                }
            }
        });
    }

}
