/*
 * Screen helpers: the width and height of the default display from MonitorCore's application
 * context, the status bar height read through the platform's internal dimension resource, and
 * conversion from dp to px.
 */
package com.zallarix.monitor.log;

import android.content.Context;
import android.view.WindowManager;

import com.zallarix.monitor.core.MonitorCore;

import java.lang.reflect.Field;

public class ScreenUtils {
    /**
     * 获取屏幕的宽度（单位：像素）
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) MonitorCore.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a default display the width falls back to 480 and the height to 800.
        if (windowManager.getDefaultDisplay() != null) {
            return windowManager.getDefaultDisplay().getWidth();
        }

        return 480;
    }

    /**
     * 获取屏幕的高度（单位：像素）
     */
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) MonitorCore.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager.getDefaultDisplay() != null) {
            return windowManager.getDefaultDisplay().getHeight();
        }
        return 800;
    }

    /**
     * 获取应用程序的状态栏（通知栏）高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object dimenInstance = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        try {
            // Reflection reads the resource id from the platform's internal dimen class; any
            // failure leaves the height at 0.
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenInstance = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(dimenInstance).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 将dp转换为与之相等的px
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
