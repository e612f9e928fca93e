package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.ConnectServerFailView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * Shows the connect-server failure view for the given account. Choices go straight to the
 * listener, and this page only finishes when the container closes.
 */
public class ConnFailActivity extends BaseActivityDelegate implements OnContainerCloseListener {

    private ConnectServerFailView.ConnectServerFailListener listener;
    private String account = null;
    private ViewContainer presenter = null;

    public static ConnFailActivity newInstance(String account, ConnectServerFailView.ConnectServerFailListener listener) {
        return new ConnFailActivity(account, listener);
    }

    private ConnFailActivity(String account, ConnectServerFailView.ConnectServerFailListener listener) {
        this.account = account;
        this.listener = listener;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("connFailAct, onCreate");
        // No switch interceptor is set, and this class is no SelectCallback, so sub-view results
        // are not routed back here as in the other account pages.
        presenter = new ViewContainer.ContainerBuilder(host)
                .build(ConnectServerFailView.newInstance(account, listener), this);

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
