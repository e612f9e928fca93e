package com.renletra.misc;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Screen helpers of the forum page.
 */
public class DisplayUtil {

    /**
     * The soft keyboard resizes the window, so the reply bar stays above it.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static int dipToPx(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
