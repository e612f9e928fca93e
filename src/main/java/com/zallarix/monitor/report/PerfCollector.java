/*
 * Buffers performance samples in memory and sends them as one QA upload. addSample converts one
 * reading into a PerfSample and appends it to the shared static list. flushSamples, called from
 * ApmManager's upload paths, starts a screen capture. Once at least two samples exist, it also
 * wraps them with fixed metadata in a QaUploadTask for QAUploader and empties the list. Samples
 * stay in the list until a flush succeeds in building the JSON.
 */
package com.zallarix.monitor.report;

import java.util.LinkedList;
import java.util.List;

import com.zallarix.common.constant.QAUploader;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.log.LogUtils;
import com.zallarix.monitor.screencapture.ScreenCaptureHelper;
import com.zallarix.monitor.screencapture.ScreenCapturer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfCollector {
    /**
     * Shared static list: addSample appends to it and flushSamples reads and clears it. It is
     * public, so other code can reach it too.
     */
    public static List<PerfSample> samples = new LinkedList<>();
    public static void addSample(long millis, long cpu, long mem, long netOut, long netIn, int fps){
        PerfSample sample = new PerfSample();
        // Truncated to whole seconds: 1234567 ms becomes 1234.
        sample.time = (int)(millis / 1000);
        // Each long is narrowed with an int cast, which keeps its low 32 bits.
        sample.cpu = (int)cpu;
        sample.memory = (int)mem;
        sample.fps = fps;
        sample.netOut = (int)netOut;
        sample.netIn = (int)netIn;

        samples.add(sample);
    }

    // packs the recorded perf samples into a QA package and uploads it
    public static void flushSamples(){
        // Seconds since the epoch; the same value also names the .jpg path that QaUploadTask sets.
        int uploadTime = (int)(System.currentTimeMillis() / 1000);

        // Capture starts on every flush, even when there are too few samples to upload. Errors go
        // to an empty listener and are ignored.
        ScreenCaptureHelper.startCapture(MonitorCore.getCurrentActivity(), new ScreenCapturer.CaptureErrorListener() {
            @Override
            public void onError(String errorMessage) {

            }
        });

        // With fewer than two samples there is no upload, and the list is kept for a later flush.
        if (samples.size() >= 2) {
            JSONObject qaContent = new JSONObject();

            try {
                qaContent.put("engine_version", "v1.3.018");
                qaContent.put("package_version", "pv1.02.11");
                qaContent.put("script_version", "sv2.32.12");
                qaContent.put("deviceinfo", "android");

                qaContent.put("uploadtime", uploadTime);

                int startSampleTime = samples.get(0).time;
                int endSampleTime = samples.get(samples.size() - 1).time;

                // The span from the first to the last sample: times 100, 105 and 130 give 30.
                qaContent.put("sumtime", endSampleTime - startSampleTime);
                qaContent.put("appname", "测试");
                qaContent.put("appversion", "1.1.1");
                qaContent.put("device_identifier", "serial");
                qaContent.put("scene", "场景");
                qaContent.put("group_key", "m2sw");
                qaContent.put("test_tag", "测试标签");
                qaContent.put("is_competing", 0);
                qaContent.put("bhas_pic", 0);

                JSONArray content = new JSONArray();

                for(PerfSample sample : samples) {
                    JSONObject data = new JSONObject();
                    data.put("time", sample.time);
                    data.put("cpu", sample.cpu);
                    data.put("netin", sample.netIn);
                    data.put("netout", sample.netOut);
                    data.put("memory", sample.memory);
                    data.put("fps", sample.fps);
                    // addSample never sets fpsLock, power, callStack or catonTime, so they are
                    // sent as 0.
                    data.put("fps_lock", sample.fpsLock);
                    data.put("power", sample.power);
                    data.put("call_satck", sample.callStack);
                    data.put("caton_time", sample.catonTime);
                    content.put(data);
                }

                qaContent.put("content", content);

                QAUploader.getInstance().upload(new QaUploadTask(qaContent));

                // Cleared only after the upload is handed off; a JSONException skips this and
                // keeps the samples.
                samples.clear();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtils.logDebug("QAContent =" + qaContent.toString());
        }
    }

    /**
     * One reading; addSample fills time, cpu, memory, fps and the two network counters.
     */
    static class PerfSample {
        int time; // 秒
        int cpu;
        int netIn;
        int netOut;
        int memory;
        int fps;
        int fpsLock;
        int power;
        int callStack;
        int catonTime;
    }
}
