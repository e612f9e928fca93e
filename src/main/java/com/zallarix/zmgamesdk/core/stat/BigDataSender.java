/*
 * Sends statistics reports over HTTP on one background thread. send passes reports straight to
 * dispatch unless they are marked immediate; those wait until the identity controller supplies an
 * identity code, which is stored in SdkGlobals first. dispatch sends underscore-style reports as a
 * GET and big-data reports as a JSON POST. Each request is queued on the shared executor, using
 * the report's category as the URL, or an environment-chosen base URL when the category is empty.
 */
package com.zallarix.zmgamesdk.core.stat;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.identity.report.BigDataReportBuilder;
import com.zallarix.zmgamesdk.core.identity.report.ReportBuilder;
import com.zallarix.zmgamesdk.core.identity.report.UnderscoreReportBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标识网络管理器，负责使用标识服务器域名在服务器HTTP发送各类包
 */
class BigDataSender {

    /**
     * One thread with an unbounded queue, so requests run one at a time in the order they were
     * queued.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<Runnable>());

    private static IdentityController dispatcher = new IdentityController();

    /**
     * 即时包先通过{@link IdentityCallback}请求上报地址再发送，其余包直接发送
     */
    public static void send(ReportBuilder packer) {
        if (packer == null) {
            Logger.warn("bigData: cannot send empty packer.");
            return;
        }
        if (!packer.isImmediate()) {
            dispatch(packer);
            return;
        }
        dispatcher.requestIdentity(new IdentityCallback() {
            @Override
            public void onSuccess(String identityCode) {
                SdkGlobals.identityCode = identityCode;
                dispatch(packer);
            }

            // When no identity code arrives, the immediate report is dropped and never sent.
            @Override
            public void onError(int code, String err) {
                // ignored.
            }
        });
    }

    public static void addCallback(IdentityCallback callback) {
        dispatcher.requestIdentity(callback);
    }

    private static synchronized void dispatch(ReportBuilder packer) {
        if (packer instanceof UnderscoreReportBuilder) {
            sendGet((UnderscoreReportBuilder) packer);
        } else if (packer instanceof BigDataReportBuilder) {
            sendPost((BigDataReportBuilder) packer);
        } else {
            Logger.warn("bigData: packer[" + packer + "] not supported to send.");
        }
    }

    /**
     * The report string and category are read on the caller's thread, before the task is queued.
     */
    private static synchronized void sendGet(UnderscoreReportBuilder packer) {
        String data = packer.toReportString();
        String url = packer.getCategory();
        ToggleLogger.info("bigData, getData, data: " + data);
        Logger.info("BigDataNetUtil, sendGet");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String target = TextUtils.isEmpty(url) ? getBaseUrl() : url;
                // The report string is appended directly after callback/log with no separator.
                target += "callback/log" + data;
                ToggleLogger.info("bigData, getData, url: " + target);
                String result = OkHttpUtil.get(target);
                Logger.info("BigDataNetUtil, sendGet, result: " + result);
                ToggleLogger.info("bigData, getData, result: " + result);
            }
        });
    }

    private static synchronized void sendPost(final BigDataReportBuilder packer) {
        String url = packer.getCategory();
        Logger.info("BigDataNetUtil, sendPost");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike sendGet, the report is turned into JSON on the worker thread, so it
                // reflects the report's state when the task runs; it is posted as a one-element
                // JSON array.
                JSONObject data = packer.toJson();
                ToggleLogger.info("bigData, postData, data: " + data);
                JSONArray array = new JSONArray();
                array.put(data);
                boolean result = OkHttpUtil.postString(TextUtils.isEmpty(url) ? getBaseUrl() : url, array.toString());
                Logger.info("BigDataNetUtil, sendPost, result: " + result);
                ToggleLogger.info("bigData, postData, result: " + result);
            }
        });
    }

    /**
     * Chooses by environment: inner test, outer test, or production otherwise. The result goes
     * through UrlConfig.local before use.
     */
    @NonNull
    private static String getBaseUrl() {
        String url;
        if (EnvironmentType.isInnerA()) {
            url = "http://10.17.64.213:39989/";
        } else {
            if (EnvironmentType.isOutTest()) {
                url = "http://test-chc.host.example/";
            } else {
                url = "https://chc-bd.host.example/";
            }
        }
        return UrlConfig.local(url);
    }
}
