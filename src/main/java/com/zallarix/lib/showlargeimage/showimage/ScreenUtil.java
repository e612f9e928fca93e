/*
 * Reads display density and screen size once, when the class loads, through the shared application
 * context. It uses them for longest and shortest side lookups and for dp to pixel conversion.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.os.Build;

import com.zallarix.lib.common.AppContextHolder;

public class ScreenUtil {
    private static final Context appContext = AppContextHolder.getInstance().getContext();
    private static float density = appContext.getResources().getDisplayMetrics().density;
    private static final int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
    private static final int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;

    private static boolean isMeizu;

    static {
        isMeizu = Build.MANUFACTURER != null && "meizu".equals(Build.MANUFACTURER.toLowerCase());
    }

    public static int getMaxSide() {
        return Math.max(screenHeight, screenWidth);
    }

    public static int getMinSide() {
        return Math.min(screenHeight, screenWidth);
    }

    /**
     * The factor of ±1 always makes the result non-negative. For example, dp = -4 at density 2
     * gives -4 × 2 × -1 = 8.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density * (dp >= 0 ? 1 : -1));
    }

}
