/*
 * Shows PreRealNameConfirmView in a dialog-style container with a transparent background. The
 * allowBack flag and the RealNameConfirmCallback are passed straight to that view, so any confirm
 * result reaches the caller through the view, not through this page. The page itself only finishes
 * when the container closes.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.PreRealNameConfirmView;
import com.zallarix.zmgamesdk.account.view.RealNameConfirmView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ServiceItemActivity extends PageArgs implements OnContainerCloseListener {

    /**
     * Handed to the view in onCreate; this page never calls it.
     */
    private RealNameConfirmView.RealNameConfirmCallback callback = null;
    private ViewContainer presenter = null;
    /**
     * The true default is always replaced by the constructor, the only place that sets it; it goes
     * to the view unchanged.
     */
    private boolean allowBack = true;

    public static ServiceItemActivity newInstance(boolean allowBack, RealNameConfirmView.RealNameConfirmCallback callback ) {
        return new ServiceItemActivity(allowBack, callback);
    }

    private ServiceItemActivity(boolean allowBack, RealNameConfirmView.RealNameConfirmCallback callback) {
        this.callback = callback;
        this.allowBack = allowBack;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("serviceItemAct, onCreate");
        // Only the close listener is given to the container; no switch interceptor is set.
        presenter = new ViewContainer.ContainerBuilder(host)
                .setTransparentBackground()
                .build(PreRealNameConfirmView.create(allowBack, callback), this);

        setContentView(presenter.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    public void onContainerClosed() {
        finish();
    }
}
