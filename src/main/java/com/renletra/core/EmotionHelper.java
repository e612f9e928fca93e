/*
 * Wraps one SpannableBuilder, made for the given activity when the helper is created and handed
 * out as it is.
 */
package com.renletra.core;

import android.app.Activity;

/**
 * The reply bar's access to emoticon text.
 */
public class EmotionHelper {
    private final SpannableBuilder spannableBuilder;

    public EmotionHelper(Activity activity) {
        spannableBuilder = new SpannableBuilder(activity);
    }

    public SpannableBuilder getSpannableBuilder() {
        return spannableBuilder;
    }
}
