/*
 * Two-button confirmation view. Cancel only asks the host callback to dismiss. Confirm first runs
 * the listener given at construction, if there is one, and then dismisses.
 */
package com.zallarix.zmgamesdk.account.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

/**
 * 实名认证二次确认
 */
public class RealNameSecondConfirmView extends BaseView {

    private static final int layoutId = R.layout.widget_real_name_second_confirm;
    private View.OnClickListener confirmListener = null;

    public RealNameSecondConfirmView(View.OnClickListener confirmListener) {
        super(layoutId);
        this.confirmListener = confirmListener;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        super.createView(inflater);

        TextView cancelTv = (TextView) findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCallback() is used without a null check, so a callback must be set by the
                // time either button is clicked.
                getCallback().onDismissRequested();
            }
        });

        TextView confirmTv = (TextView) findViewById(R.id.confirmTv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and then confirm acts like cancel. When the listener
                // is set, it runs before the dismiss request.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                getCallback().onDismissRequested();
            }
        });

        return getRootView();
    }
}
