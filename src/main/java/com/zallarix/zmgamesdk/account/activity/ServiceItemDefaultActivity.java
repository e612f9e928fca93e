/*
 * Shows RealNameInfoView in a dialog-style container with a transparent background and finishes
 * when the container closes.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.RealNameInfoView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ServiceItemDefaultActivity extends PageArgs implements OnContainerCloseListener {

    /**
     * Set in onCreate and kept for the life of the page.
     */
    private ViewContainer presenter = null;

    public static ServiceItemDefaultActivity newInstance() {
        return new ServiceItemDefaultActivity();
    }

    private ServiceItemDefaultActivity() {
    }


    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("serviceItemAct, onCreate");
        // The view gets no callback, so this page reports nothing back to a caller.
        presenter = new ViewContainer.ContainerBuilder(host)
                .setTransparentBackground()
                .build(RealNameInfoView.create(), this);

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
