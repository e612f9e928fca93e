package com.zallarix.zmgamesdk.core.misc;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;

/**
 * Screen metrics of the SDK's activity, and dp to pixel conversion.
 */
public class LifecycleInitializer {

    private static DisplayMetrics metrics() {
        return ZMGameSDK.defaultSDK().getActivity().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The x of a floating tool window: its left edge, a float chat width in from the right. */
    public static int getFloatX() {
        Context activity = ZMGameSDK.defaultSDK().getActivity();
        return getScreenWidth() - (int) activity.getResources().getDimension(R.dimen.sdk_float_chat_width);
    }

    public static int dp2px(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
