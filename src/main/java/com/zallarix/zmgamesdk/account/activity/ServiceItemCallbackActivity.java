/*
 * Builds the terms-of-service view with TermsOfServiceView.onResult from the caller's
 * ServiceItemCallback and shows it in a dialog-style container with a transparent background. The
 * callback is handed to the view and never called by this page, which only finishes when the
 * container closes.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.TermsOfServiceView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ServiceItemCallbackActivity extends PageArgs implements OnContainerCloseListener {

    /**
     * Kept only until onCreate passes it to the view.
     */
    private TermsOfServiceView.ServiceItemCallback callback = null;
    private ViewContainer presenter = null;

    public static ServiceItemCallbackActivity newInstance(TermsOfServiceView.ServiceItemCallback callback) {
        return new ServiceItemCallbackActivity(callback);
    }

    private ServiceItemCallbackActivity(TermsOfServiceView.ServiceItemCallback callback) {
        this.callback = callback;
    }


    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        // Logs the same tag as ServiceItemActivity, so the two pages cannot be told apart in the
        // log.
        Logger.info("serviceItemAct, onCreate");
        presenter = new ViewContainer.ContainerBuilder(host)
                .setTransparentBackground()
                .build(TermsOfServiceView.onResult(callback), this);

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
