/*
 * Builds a ViewContainer around the first view when the page is created, shows its root view, and
 * sends back presses to it. An event from the view sets loggedIn. When the container reports that
 * it closed, the page finishes and reports to the listener once, through the onLoggedIn hook or
 * with the failure code. onDestroy closes a container that is still open.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.event.StatusEvent;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.OnContainerCloseListener;
import com.zallarix.zmgamesdk.account.view.VerifyAccountView;
import com.zallarix.zmgamesdk.account.view.ViewContainer;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.page.BasePage;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

/**
 * A login page: hosts a login view, whose success is StatusEvent sub 1. When the page closes the
 * listener hears onSuccess after that event, otherwise onFail(1000004): no account logged in.
 */
public class AccountLoginPage extends BasePage implements OnContainerCloseListener {
    private final BaseView firstView;
    /**
     * Cleared on the first close, so any later close reports nothing.
     */
    private ResultListener listener = null;
    private ViewContainer presenter = null;
    /**
     * Only ever set to true, so once the view has reported a login, a later close still counts as
     * a success.
     */
    private boolean loggedIn = false;

    /**
     * Asks for the password of this account again, e.g. when its saved login was refused.
     */
    public static AccountLoginPage create(String account, ResultListener listener) {
        return new AccountLoginPage(VerifyAccountView.newInstance(account), listener);
    }

    AccountLoginPage(BaseView firstView, ResultListener listener) {
        this.firstView = firstView;
        this.listener = listener;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info(getClass().getSimpleName() + ", onCreate");
        presenter = new ViewContainer.ContainerBuilder(host).build(firstView, this);
        setContentView(presenter.getRootView());
    }

    @Override
    protected void onEvent(CodeHolder event) {
        if (event instanceof StatusEvent && ((StatusEvent) event).getSubCode() == 1) {
            loggedIn = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Before onCreate builds the container this returns false, leaving the back press to the
        // host.
        return presenter != null && presenter.onBackPressed();
    }

    @Override
    public void onContainerClosed() {
        // The listener is taken and cleared before finish(), so a second call finds it null and
        // does not report twice.
        ResultListener callback = listener;
        listener = null;
        finish();
        if (callback != null) {
            if (loggedIn) {
                onLoggedIn(callback);
            } else {
                callback.onFail(1000004);
            }
        }
    }

    /**
     * Subclasses override this hook to add work after a login; by default it only reports success.
     */
    protected void onLoggedIn(@NonNull ResultListener callback) {
        callback.onSuccess();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The field is cleared before close(), so a close that leads back into this page finds
            // no container to close again.
            ViewContainer closing = presenter;
            presenter = null;
            closing.close();
        }
        super.onDestroy();
    }
}
