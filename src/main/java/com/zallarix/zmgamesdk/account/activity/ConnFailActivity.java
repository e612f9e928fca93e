/*
 * The message and listener given to newInstance are held until onCreate builds the view with them.
 * No switch interceptor is set, unlike on the binding pages, and the page has no onDestroy
 * override of its own.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.ConnectServerFailView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * Shows the connect-server failure view with the given message. Choices go straight to the
 * listener, and this page only finishes when the container closes.
 */
public class ConnFailActivity extends BaseActivityDelegate implements OnContainerCloseListener {

    /**
     * Handed to the view in onCreate; this page never calls it.
     */
    private ConnectServerFailView.ConnectServerFailListener listener;
    /**
     * Kept from the factory until onCreate passes it to the view.
     */
    private String message = null;
    private ViewContainer presenter = null;

    public static ConnFailActivity newInstance(String message, ConnectServerFailView.ConnectServerFailListener listener) {
        return new ConnFailActivity(message, listener);
    }

    private ConnFailActivity(String message, ConnectServerFailView.ConnectServerFailListener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("connFailAct, onCreate");
        // The private constructor makes sure message and listener are set before onCreate builds
        // the view from them.
        presenter = new ViewContainer.ContainerBuilder(host)
                .build(ConnectServerFailView.newInstance(message, listener), this);

        setContentView(presenter.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return false;
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
