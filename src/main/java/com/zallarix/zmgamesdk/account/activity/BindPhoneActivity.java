/*
 * Hosts the phone-binding view in a full-page container and, when the container closes, reports to
 * the ResultListener whether a phone is bound. As switch interceptor, the page gets sub-view
 * results in onResult: positive ones lead to the change-account view for the current account when
 * a phone is bound, or back to the first view otherwise. The phone-bind flag is read from the
 * SDKCore config store each time it is needed.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.BindPhoneView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.PreChangeAccountView;
import com.zallarix.zmgamesdk.account.view.SelectCallback;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class BindPhoneActivity extends BaseActivityDelegate implements OnContainerCloseListener, SelectCallback {

    /**
     * Gets onSuccess, or onFail with 1000001, once the container closes; cleared in onDestroy.
     */
    private ResultListener callback = null;
    private ViewContainer presenter = null;

    public static BindPhoneActivity newInstance(ResultListener callback) {
        BindPhoneActivity act = new BindPhoneActivity();
        act.setCallback(callback);
        return act;
    }

    private void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("BindPhoneAct, onCreate");
        // The binding view is created with a null argument. This page is both switch interceptor
        // and close listener of the container.
        presenter = new ViewContainer.ContainerBuilder(host)
                .setSwitchInterceptor(this)
                .build(BindPhoneView.create(null), this);

        setContentView(presenter.getRootView());
    }

    @Override
    protected boolean isDialogStyle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Close the container before its reference and the listener are dropped.
        presenter.close();
        callback = null;
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        if (callback != null) {
            // Read at close time, so a phone bound in any sub-view during this page counts as
            // success.
            final boolean isBind = SDKCore.getInstance().getConfigStore().isBindPhone();
            Logger.info("BindPhoneAct, responseCallback, isBind: " + isBind);
            if (isBind)
                callback.onSuccess();
            else
                callback.onFail(1000001);
        }
        // The page finishes whether or not a listener was given.
        finish();
    }

    @Override
    public boolean onResult(int subView, BaseView view) {
        // Zero or negative results are not handled here and return false; positive ones return
        // true after choosing the view.
        if (subView <= 0) {
            return false;
        } else {
            final boolean isBind = SDKCore.getInstance().getConfigStore().isBindPhone();
            Logger.info("BindPhoneAct, onClose, isBind: " + isBind);
            // Once a phone is bound, go back to the change-account view for the current user name.
            // Otherwise go back to the first view.
            if (isBind) {
                // The name comes from the login account field, not from zmAccount as on the
                // account-binding page.
                String userName = SDKCore.getInstance().getConfigStore().account;
                presenter.backToView(PreChangeAccountView.create(userName));
            } else {
                presenter.backToFirstView();
            }
            return true;
        }
    }
}
