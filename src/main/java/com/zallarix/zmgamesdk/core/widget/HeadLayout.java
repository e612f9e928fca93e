/*
 * Holds one ImageView that fills the frame and crops to centre; setAccount loads the account's
 * round head into it and then sets or clears a grey filter, so calling it again on the same view
 * also undoes an earlier grey.
 */
package com.zallarix.zmgamesdk.core.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.model.Account;

/**
 * A user's round head picture; grey while the user is offline.
 */
public class HeadLayout extends FrameLayout {
    private final ImageView headView;

    public HeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = new ImageView(context);
        headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAccount(Account account, boolean grey) {
        ImageLoader.loadRoundHead(account, headView);
        if (grey) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 keeps each pixel's brightness but removes its colour.
            matrix.setSaturation(0);
            headView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            headView.clearColorFilter();
        }
    }
}
