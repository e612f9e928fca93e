/*
 * Decides whether a logged-in account may skip the real-name page. checkPermission finishes at
 * once when the channel handles login or the cre feature is off. Otherwise it subscribes to the
 * event bus, shows a wait dialog and sends a query, and receiveMessage handles the reply. A failed
 * reply repeats the whole check after one second. A successful reply stores the returned state and
 * then either finishes or opens the real-name page, using the account and callback from the latest
 * checkPermission.
 */
package com.zallarix.zmgamesdk.account.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.ServiceItemActivity;
import com.zallarix.zmgamesdk.account.event.LabelledEvent;
import com.zallarix.zmgamesdk.account.view.RealNameConfirmView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.protocol.RealNameRequest;
import com.zallarix.zmgamesdk.funccontrol.FuncControlCenter;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 实名制控制
 */
public class RealNameController {
    private RealNameConfirmView.RealNameConfirmCallback callback = null;
    private boolean needQuery = true;
    /**
     * Last state from a successful query, shared across instances; -1 until one arrives.
     */
    public static int state = -1;
    public static String pendingAccount = null;
    private String account;
    /**
     * 查询的弹窗
     */
    private WaitDialog loadingDialog = null;

    /**
     * The callback is stored before any branch because the reply handler, the retry and the
     * real-name page all call it later.
     */
    public void checkPermission(String account, @NonNull RealNameConfirmView.RealNameConfirmCallback callback) {
        DebugLog.Logger.info("RealNameController, checkPermission");
        this.account = account;
        this.callback = callback;
        if (ChannelMgr.isChannleSupportLogin()) {
            this.callback.onFinished();
        } else if (!FuncControlCenter.getInstance().isEnabled("cre")) {
            DebugLog.Logger.info("RealNameController, FuncControlCenter no enable");
            this.callback.onFinished();
        } else {
            DebugLog.Logger.info("RealNameController, check, acct: " + JsonBuilder.toJson(account)
                    + ", isConfirm: false, needQuery: " + needQuery);
            //注册查询结果回调，弹出正在加载的弹窗并发起查询
            this.account = account;
            if (needQuery) {
                // Registering before sending means the subscriber already exists when the reply is
                // posted.
                registerBus();
                showDialog();
                RealNameRequest.send(this.account);
            }
        }
    }

    /**
     * Only states 0 and 1 let the user go on without the real-name page; any other value,
     * including the initial -1, shows it.
     */
    public static boolean isAllowedState(int state) {
        return state == 1
                || state == 0;
    }

    /**
     * allowBack comes from the reply and is passed to the page; finishing the page finishes this
     * check.
     */
    private void showRealName(boolean allowBack) {
        DebugLog.Logger.info("RealNameController, showRealName");
        ZMGameSDK.defaultSDK().switchTo(ServiceItemActivity.newInstance(allowBack, new RealNameConfirmView.RealNameConfirmCallback() {
            @Override
            public void onFinished() {
                callback.onFinished();
            }
        }));
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    private void showDialog() {
        Context context = SDKCore.getInstance().getContext();
        // The dialog needs an Activity; with any other context nothing is shown, but the query is
        // still sent.
        if (context instanceof Activity) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog((Activity) context);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.showWithMode(0);
            }
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Dropping the reference means the next check builds a new dialog on whatever Activity
            // is current then.
            loadingDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(LabelledEvent labelledEvent) {
        // Only subCode 2 answers this query. The subscriber is registered only while a query is
        // in flight, so replies are handled whether or not the dialog could be shown.
        if (labelledEvent.getSubCode() == 2) {
            if (EventBus.getDefault().isRegistered(this)) {
                unregisterBus();
                dismissDialog();
                DebugLog.Logger.info("RealNameController, receiveMsg, ret: " + labelledEvent.getResultCode()
                        + ", state: " + labelledEvent.getState());
                if (labelledEvent.getResultCode() != 0) {
                    //查询失败,1秒后重新查询
                    MainThread2.postDelayed(1000, new Runnable() {
                        @Override
                        public void run() {
                            checkPermission(account, callback);
                        }
                    });
                    ToastUtil.show(R.string.zm_sdk_real_name_retry);
                } else {
                    state = labelledEvent.getState();
                    //只有以下状态才可以直接跳过, 否则显示实名页面
                    if (isAllowedState(labelledEvent.getState())) {
                        callback.onFinished();
                    } else {
                        showRealName(labelledEvent.isBackAllowed());
                    }
                }
            }
        }
    }
}
