/*
 * Listens on the default EventBus, on the main thread, for account events and reacts to forced
 * logins, logouts and bind results. enable must run first: it stores the activity that hosts the
 * dialogs and registers the object once. A login notice with result 1 or 197 while logged in drops
 * the stored token and opens the login page for that account. A logout notice resets the session
 * without wiping data, and then handleNotify picks a relogin prompt, a direct login page or a
 * kick-out dialog by code. A bind result starts login again with the current account.
 */
package com.zallarix.zmgamesdk.account.controller;

import android.app.Activity;
import android.view.View;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.activity.AccountLoginPage;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.account.task.KickOutReloginView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.report.KickOutDialog;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*后台监听*/
public class BackgroundController {
    /**
     * Host for the dialogs built in handleNotify; it stays null until enable is called.
     */
    private Activity activity = null;
    /**
     * Guards the registration, so a second enable only swaps the stored activity, because
     * greenrobot EventBus throws when the same subscriber registers twice.
     */
    private boolean registered = false;

    public void enable(Activity act) {
        activity = act;
        if (!registered) {
            Logger.info("BackgroundController, enable");
            EventBus.getDefault().register(this);
            registered = true;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(CodeHolder msgEvent) {
        Logger.debug("0x402 msgEvent:"+msgEvent.getCode());
        switch (msgEvent.getCode()) {
            case 10001: {
                // Events with code 10001 are cast to TypedEvent; sub code 0 is handled as a login
                // notice and 1 as a logout notice, and other sub codes are ignored.
                TypedEvent loginEvent = (TypedEvent) msgEvent;
                Logger.debug("0x402 loginEvent: "+loginEvent.getSubCode() +" msg: "+loginEvent.getMessage() + " code:"+loginEvent.getResultCode());
                switch (loginEvent.getSubCode()) {
                    case 0: {
                        final int code = loginEvent.getResultCode();
                        Logger.info("BackgroundController, loginNotify, code: " + code);
                        // Acts only when the session reports logged in and the result code is 1 or
                        // 197; for example, code 197 while logged out does nothing.
                        if (SDKCore.getInstance().getConfigStore().isLoggedIn()) {
                            if (ArrayUtils.contains(code, new int[]{1, 197})) {
                                //is logged in ? yes, auto switch
                                final AccountInfo info = AccountStore.getAccountInfo();
                                if (null != info) {
                                    // The stored token is removed before switching, so the login
                                    // page starts without it; if that login then fails, the same
                                    // cleanup runs again and the game is told the login closed.
                                    RecordStore.NewUserRecord.setNotNew();

                                    //delete token
                                    AccountStore.remove(info);

                                    String account = info.getAccount();
                                    // The login page is prefilled with the removed account's name,
                                    // and a successful login is reported to the game as a game
                                    // login.
                                    ZMGameSDK.defaultSDK().switchTo(AccountLoginPage.create(account, new ResultListener() {
                                        @Override
                                        public void onSuccess() {
                                            AccountDispatcher.onGameLogin(null);
                                        }

                                        @Override
                                        public void onFail(int code) {
                                            RecordStore.NewUserRecord.setNotNew();

                                            //delete token
                                            AccountStore.remove(info);

                                            AccountDispatcher.onGameClose(null);
                                        }
                                    }));
                                }
                            }
                        }
                    }
                    break;
                    case 1: {
                        final int code = loginEvent.getResultCode();
                        Logger.info("BackgroundController, logoutNotify, code: " + code);
                        // Logout runs with cleanData false, so SDKCore.reset keeps local data;
                        // handleNotify runs only after the reset thread finishes and the
                        // main-thread callback fires.
                        LogoutController ctrl = new LogoutController();
                        ctrl.logout(new LogoutController.LogoutCallback() {
                            @Override
                            public void onDone() {
                                handleNotify(code);
                            }
                        }, false);
                    }
                    break;
                }
            }
            break;
            case 10005: {
                // Code 10005 carries an ErrorEvent; only sub code 8 is handled, and it is shown to
                // the user as a successful bind.
                ErrorEvent errEvent = (ErrorEvent) msgEvent;
                switch (errEvent.getSubCode()) {
                    case 8: {
                        ToastUtil.show(R.string.success_to_bind_account);

                        AccountInfo info = SDKCore.getInstance().getCurrentAccount();
                        if (null != info) {
                            // Login starts again with the current account; with no current
                            // account, only the toast appears.
                            LoginLauncher.startLogin(info);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Chooses the follow-up to a logout notice by code: 1000010 asks the user to log in again,
     * 1000011 goes straight to the login page and 1000017 shows a kick-out dialog. Any other code
     * does nothing, and because the three codes differ, at most one branch runs even though the
     * last check is a separate if.
     */
    private void handleNotify(int code) {
        if (code == 1000010) {
            ViewBoundDialog dialog = new ViewBoundDialog(activity, new KickOutReloginView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptLogin();
                }
            }));
            dialog.showWithMode(0);
        } else if (code == 1000011) {
            // Here the removed token is SDKCore's current account, while the page is prefilled
            // from the session's account field; a failed login on this path runs no further step.
            RecordStore.NewUserRecord.setNotNew();

            //delete token
            AccountStore.remove(SDKCore.getInstance().getCurrentAccount());

            String account = SDKCore.getInstance().getConfigStore().account;
            ZMGameSDK.defaultSDK().switchTo(AccountLoginPage.create(account, new ResultListener() {
                @Override
                public void onSuccess() {
                    AccountDispatcher.onGameLogin(null);
                }

                @Override
                public void onFail(int code) {

                }
            }));
        }

        if(code== 1000017){
            Logger.debug("0x402 punish");
            ViewBoundDialog dialog = new ViewBoundDialog(activity, new KickOutDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing the kick-out dialog runs a logout with the default cleanData true,
                    // which wipes local data, and then tells the game of the logout.
                    LogoutController ctrl = new LogoutController();
                    ctrl.logout(new LogoutController.LogoutCallback() {
                        @Override
                        public void onDone() {
                            AccountDispatcher.onGameLogout(null);
                        }
                    });
                }
            }));

            dialog.showWithMode(0);
        }
    }

    /**
     * Tries an automatic login through the dispatcher; success needs nothing more here, while
     * failure tells the game the login closed.
     */
    private void promptLogin() {
        AccountDispatcher.getInstance(activity).autoLogin(new ResultListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(int code) {
                AccountDispatcher.onGameClose(null);
            }
        });
    }
}
