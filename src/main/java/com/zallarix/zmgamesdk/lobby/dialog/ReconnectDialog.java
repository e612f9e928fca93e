/*
 * Reconnect prompt view with confirm and cancel buttons, inflated from widget_lobby_reconnect.
 * Each button runs the optional listener passed to the constructor, then asks the host through
 * getCallback() to dismiss the view.
 */
package com.zallarix.zmgamesdk.lobby.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.widget.dialog.BaseView;

/**
 * 网络重连提示对话框
 */
public class ReconnectDialog extends BaseView {
    private static final int layoutRes = R.layout.widget_lobby_reconnect;

    private View.OnClickListener confirmListener = null; // 确认
    private View.OnClickListener cancelListener = null; // 取消

    /**
     * Either listener may be null; the matching button then only dismisses.
     */
    public ReconnectDialog(View.OnClickListener confirmCallback, View.OnClickListener cancelCallback) {
        super(layoutRes);

        confirmListener = confirmCallback;
        cancelListener = cancelCallback;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        super.createView(inflater);

        ((TextView) findViewById(R.id.cancelTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancelListener != null) {
                    cancelListener.onClick(view);
                }
                // Dismissal is requested after the listener runs, and also when no listener was
                // given, so each tap closes the prompt.
                getCallback().onDismissRequested();
            }
        });
        ((TextView) findViewById(R.id.confirmTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirmListener != null) {
                    confirmListener.onClick(view);
                }
                getCallback().onDismissRequested();
            }
        });
        return getRootView();
    }
}
