/*
 * Frame for friend windows: a shared outer layout with a close button and a title, into which an
 * optional content layout is inflated. createView sets the window width from a dimension resource
 * and wires the close button to closeView on the host. onShow then shows or hides the close button
 * according to the host's isCloseEnabled. Subclasses in this package pass their content layout to
 * the package-private constructor. They may call setTitle or setWidth after createView.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;

public class SimpleFriendView extends BaseView {
    private static final int layoutId = R.layout.view_simple_friend;

    /**
     * A value of 0 means no content layout, and the inflation in createView is skipped.
     */
    private int contentLayoutId = 0;

    private View rootView = null;
    private View closeButton = null;
    private TextView titleText = null;

    SimpleFriendView(@LayoutRes int contentLayout) {
        super(layoutId);

        this.contentLayoutId = contentLayout;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        rootView = findViewById(R.id.rl);
        closeButton = findViewById(R.id.closeBtn);
        titleText = (TextView) findViewById(R.id.titleTv);

        if (this.contentLayoutId != 0) {
            RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
            // Inflating with containerLayout as root attaches the content directly inside it.
            inflater.inflate(contentLayoutId, containerLayout);
        }

        // 设置窗口宽度
        setWidth(getDimensionPixelSize(R.dimen.zm_sdk_window_friend_default_width));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return this.getView();
    }

    // 设置窗口宽度
    protected void setWidth(float width) {
        ToggleLogger.info("SimpleFriendView, setWidth, view: " + rootView + ", "
                + width + ", " + rootView.getLayoutParams());

        if(null != rootView) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            // Without existing params, new ones get the width and wrap_content height. Otherwise
            // only the width is replaced and the other fields are kept. The float is truncated, so
            // 320.7 becomes 320.
            if(null == lp) {
                lp = new ViewGroup.LayoutParams((int)width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else {
                lp.width = (int)width;
            }
            rootView.setLayoutParams(lp);
        }
    }

    protected void dismiss() {
        ContainerCallback host = this.getHost();
        host.closeView(this);
    }

    protected void setTitle(@StringRes int id) {
        // Valid only after createView. Before that titleText is null.
        titleText.setText(id);
    }

    @Override
    public void release() {
        super.release();
        // After release the close button is null, so a later onShow skips the visibility update
        // through its null check.
        this.closeButton = null;
        this.titleText = null;
    }

    @Override
    public void onShow() {
        super.onShow();

        // 更新关闭按钮可关闭状态
        if(null != closeButton) {
            ContainerCallback host = this.getHost();
            // Asked again on each show, so the close button follows whatever the host allows at
            // that moment.
            boolean closeEnabled = host.isCloseEnabled(this);
            closeButton.setVisibility(closeEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
