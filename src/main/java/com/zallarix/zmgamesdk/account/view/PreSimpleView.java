/*
 * Provides a shared frame for simple pages: it inflates a common layout with a logo and a close
 * button, then inflates the subclass's own layout into its container. Subclasses pass their layout
 * id to the package-private constructor and may override close(), which the close button calls.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;

public class PreSimpleView extends BaseView
{
    private static final int layoutId = R.layout.view_pre_simple;

    /**
     * A layout id of 0 leaves only the frame; otherwise this layout is added into containerLayout
     * during createView.
     */
    private int layoutResId = 0;

    private View closeBtn = null;

    PreSimpleView(@LayoutRes int viewRes) {
        super(layoutId);
        layoutResId = viewRes;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        closeBtn = findViewById(R.id.closeBtn);
        if (0 != layoutResId) {
            RelativeLayout containerLayout = findViewById(R.id.containerLayout);
            // Passing containerLayout as root attaches the inflated content to it, so subclasses
            // can find their views after super.createView returns.
            inflater.inflate(layoutResId, containerLayout);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        ((ImageView)findViewById(R.id.ivLogo)).setImageResource(R.drawable.zm_sdk_label_logo);
        return getView();
    }

    /**
     * By default this leaves the page through goBack; PreChannelAccountView also calls it after a
     * successful channel logout.
     */
    protected void close() {
        goBack();
    }

    @Override
    public void release() {
        super.release();

        closeBtn = null;
    }
}
