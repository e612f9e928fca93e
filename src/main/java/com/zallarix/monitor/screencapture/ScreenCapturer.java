/*
 * Prepares screen capture and asks the user for permission to record the screen. The constructor
 * reads the default display's width, height and density, builds an RGBA_8888 ImageReader of that
 * size and, on Android 5.0 and later, fetches the MediaProjectionManager. startCapture then stores
 * the error listener and launches the system consent screen through the Activity's
 * startActivityForResult. Below 5.0 it reports an error to the listener instead of launching
 * anything.
 */
package com.zallarix.monitor.screencapture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 功能：截屏类
 */

public class ScreenCapturer {

    private ImageReader imageReader;//从buffer读取屏幕图像
    private int screenWidth;//屏幕宽
    private int screenHeight;//屏幕高
    private int screenDensity;//屏幕像素密度
    private MediaProjectionManager projectionManager;//截屏服务（5.0+）
    private ScreenCapturer.CaptureErrorListener errorListener;

    public ScreenCapturer(Context context) {
        initDisplayMetrics(context);
    }

    /**
     * Step1： 初始化屏幕宽、高等数据
     *
     * @param context
     */
    @TargetApi(19)
    private void initDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.densityDpi;
        //ImageReader初化，参数：宽、高、格式、最大图片数量（不要超过2）
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        // projectionManager stays null below API 21, and requestPermission checks the same version
        // before using it, so the two checks must stay in step.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0+ 后，权限改变，使用了媒体投影特性
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    /**
     * Step2： 向用户申请截屏权限
     *
     * @param context
     */
    private void requestPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //申请截屏权限
            ((Activity) context).startActivityForResult(projectionManager.createScreenCaptureIntent(), 111);
        } else {
            // With a null listener the pre-5.0 failure is dropped without any report.
            if (errorListener != null)
                errorListener.onError("API小于21无法调用相关方法");
        }
    }

    private void setErrorListener(CaptureErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Step3： 启动截屏流程
     *
     * @param context
     * @param listener
     */
    public void startCapture(Context context, CaptureErrorListener listener) {
        // The listener is stored before the request because the pre-5.0 branch of
        // requestPermission reads it straight away.
        setErrorListener(listener);
        requestPermission(context);
    }

    /**
     * Receives capture failures as text; the only failure this class reports is the API-level
     * check.
     */
    public interface CaptureErrorListener {
        void onError(String info);
    }
}
