/*
 * Lazily creates one shared ScreenCapturer on the first call and forwards every startCapture call,
 * with its listener, to that capturer.
 */
package com.zallarix.monitor.screencapture;

import android.app.Activity;

/**
 * 功能： 启动类
 */

public class ScreenCaptureHelper {


    public static ScreenCapturer instance;

    /**
     * 调用入口
     *
     * @param context
     * @param listener
     */
    public static void startCapture(Activity context, ScreenCapturer.CaptureErrorListener listener) {
        // Later calls reuse the capturer built from the first Activity, so display metrics are
        // read only once.
        if (instance == null)
            instance = new ScreenCapturer(context);
        instance.startCapture(context, listener);

    }




}
