/*
 * Provides the common frame for account pages: a back button, a close button, a title, and a
 * container into which the subclass's content layout is inflated. Back runs onBack, which calls
 * goBack, and close runs onClose, which asks the host to close this view; subclasses override
 * either one. onShow asks the host whether each button should be visible. release drops the view
 * references so later onShow calls skip them.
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

/**
 * base ui for account's views.
 *
 */
public class SimpleAccountView extends BaseView {

    /**
     * layout id.
     */
    private static final int layoutId = R.layout.view_simple_account;

    /**
     * the content layout id.
     */
    private int contentLayoutId = 0;

    /**
     * controls.
     */
    private View backView = null;
    private View closeView = null;
    private TextView titleView = null;

    SimpleAccountView(@LayoutRes int contentLayoutId) {
        super(layoutId);
        this.contentLayoutId = contentLayoutId;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        super.createView(inflater, parent);

        backView = findViewById(R.id.backBtn);
        closeView = findViewById(R.id.closeBtn);
        titleView = findViewById(R.id.titleTv);


        // 0 means the frame is shown with an empty container.
        if (contentLayoutId != 0) {
            RelativeLayout contentLayout = findViewById(R.id.containerLayout);
            inflater.inflate(contentLayoutId, contentLayout);
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });


        return getView();
    }

    protected void onBack() {
        goBack();
    }

    protected void onClose() {
        // Asks the host to close only this view.
        getHost().closeView(this);
    }

    /**
     * Valid only between createView and release, since titleView is null before and after.
     */
    protected void setTitleText(@NonNull String t) {
        titleView.setText(t);
    }

    protected void setTitleRes(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    @Override
    public void release() {
        super.release();

        // Nulled so that onShow's null checks skip the buttons after release.
        backView = null;
        closeView = null;
        titleView = null;
    }

    @Override
    public void onShow() {
        super.onShow();

        if (backView != null) {
            // Back is shown only when the host reports this view is not the first one; close
            // follows the host's isCloseEnabled.
            boolean enable = getHost().isNotFirst(this);
            backView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

        if (closeView != null) {
            boolean enable = getHost().isCloseEnabled(this);
            closeView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }
}
