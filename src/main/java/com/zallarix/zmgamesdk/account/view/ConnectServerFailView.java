/*
 * Error page that shows a caller-supplied message and offers close, help and retry, each forwarded
 * to an optional ConnectServerFailListener. Close and retry both close the host before notifying
 * the listener. Help leaves the page open, so the user can still retry or close afterwards.
 */
package com.zallarix.zmgamesdk.account.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 *
 * Description:
 *      连接到服务器失败时的提示
 *
 */
public class ConnectServerFailView extends BaseView {
    private static final int layoutId = R.layout.view_connect_server_fail;

    public static ConnectServerFailView newInstance(String message, ConnectServerFailListener listener) {
        return new ConnectServerFailView(message, listener);
    }

    /**
     * May be null; every click handler checks it, so with no listener help does nothing and close
     * or retry only close the page.
     */
    private ConnectServerFailListener listener = null;
    private String message = null;

    private ImageView closeBtn = null;
    private TextView hintTv = null, helpTv = null, retryTv = null;

    private ConnectServerFailView(String message, ConnectServerFailListener listener) {
        super(layoutId);
        this.message = message;
        this.listener = listener;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        super.createView(inflater, group);

        closeBtn = (ImageView) findViewById2(R.id.closeBtn);
        hintTv = (TextView) findViewById2(R.id.connectServerHintTv);
        helpTv = (TextView) findViewById2(R.id.helpTv);
        retryTv = (TextView) findViewById2(R.id.retryTv);

        setupListeners();

        // The hint text comes only from newInstance and is not changed after the view is created.
        hintTv.setText(message);

        return getView();
    }

    private void setupListeners() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("connFailView, close click");
                getHost().close();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("connFailView, help click");
                if (listener != null) {
                    listener.onHelp();
                }
            }
        });

        retryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("connFailView, retry click");
                getHost().close();
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * onRetry and onClose are called after the host has been closed; onHelp is called while this
     * page is still shown.
     */
    public interface ConnectServerFailListener {
        void onRetry();
        void onHelp();
        void onClose();
    }
}
