/*
 * Uses the zmAccount name from the config store to build the change-account view inside a
 * full-page container. While the page exists it is registered with AccountDispatcher as a game
 * event listener. registerCallback in onCreate is paired with unregisterCallback in onDestroy, so
 * the listener lives exactly as long as the page. Of the three game events, only login acts;
 * logout and close do nothing.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.PreChangeAccountView;
import com.zallarix.zmgamesdk.account.view.SelectCallback;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.page.BaseActivityDelegate;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

/**
 * Shows the change-account view for the bound ZM account. The page finishes itself when the
 * container closes or when the game reports a login.
 */
public class ChangeAccountActivity extends BaseActivityDelegate implements AccountDispatcher.GameEventListener, OnContainerCloseListener, SelectCallback {


    /**
     * Created in onCreate; closed and cleared in onDestroy.
     */
    private ViewContainer presenter = null;

    public static ChangeAccountActivity newInstance() {
        return new ChangeAccountActivity();
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("changeAcctAct, onCreate");

        // Read once at creation; a later change to zmAccount does not rebuild the view.
        String account = SDKCore.getInstance().getConfigStore().zmAccount;

        presenter = new ViewContainer.ContainerBuilder(host)
                .setSwitchInterceptor(this)
                .build(PreChangeAccountView.create(account), this);

        setContentView(presenter.getRootView());
        // Registered after the view is set up; from here on a reported game login finishes the
        // page.
        AccountDispatcher.registerCallback(this);
    }

    @Override
    protected boolean isDialogStyle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregister first so no game event reaches a page whose container is being closed.
        AccountDispatcher.unregisterCallback(this);
        presenter.close();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onContainerClosed() {
        // Shows the float menu's buy menu again before the page finishes.
        FloatMenuManager.getInstance().showBuyMenu();
        this.finish();
    }

    @Override
    public boolean onResult(int subView, BaseView view) {
        // Non-positive sub-view codes return false. Any positive code goes back to the first view.
        if (subView <= 0) {
            return false;
        } else {
            presenter.backToFirstView();
            return true;
        }
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener doneListener) {
        finish();
    }

    /**
     * Logout and close leave the page as it is.
     */
    @Override
    public void onLogout(AccountDispatcher.DoneListener doneListener) {

    }

    @Override
    public void onClose(AccountDispatcher.DoneListener doneListener) {

    }
}
