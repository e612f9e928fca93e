/*
 * Gates a login on the terms of service. checkService answers at once when the account is recorded
 * locally as agreed. Otherwise it either asks the server, with an optional wait dialog and a
 * five-second timeout run by this object's run method, or opens the terms page directly. Whichever
 * comes first, the server reply or the timeout, ends the query, and a failed query or a timeout
 * counts as agreement. Agreeing on the page stores the account locally and tells the server;
 * rejecting may log the user out first, depending on the stored configuration.
 */
package com.zallarix.zmgamesdk.account.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.ServiceItemCallbackActivity;
import com.zallarix.zmgamesdk.account.callback2.RecordStore.ServiceItemRecord;
import com.zallarix.zmgamesdk.account.event.FlagEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.account.view.TermsOfServiceView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于控制，服务条款的弹出
 */
public class ServiceItemController implements Runnable {
    /**
     * Set only at construction: needLoading controls just the wait dialog, while needQuery chooses
     * between asking the server and showing the page at once.
     */
    private boolean needLoading = false;
    private boolean needQuery = false;
    private WaitDialog loadingDialog = null;
    private String account = null;
    private TermsOfServiceView.ServiceItemCallback callback = null;

    public ServiceItemController(boolean needLoading, boolean needQuery) {
        this.needLoading = needLoading;
        this.needQuery = needQuery;
    }

    /**
     * 检测账号,是否需要弹出服务条款
     *
     * @param account  账号
     * @param callback 检测完成后的回调
     */
    public void checkService(String account, @NonNull TermsOfServiceView.ServiceItemCallback callback) {
        // Stored first because the immediate answer, the reply, the timeout and the terms page all
        // report through it.
        this.callback = callback;
        //判断账号是否已同意服务条款
        boolean isConfirm = ServiceItemRecord.isItemConfirmed(account);
        DebugLog.Logger.info("SerItemCtrl, check, acct: " + JsonBuilder.toJson(account)
                + ", isConfirm: " + isConfirm + ", needQuery: " + needQuery);
        //如果confirm ,则直接回调同意
        if (isConfirm) {
            this.callback.onAgree();
        } else {
            //如果没有confirm, 则查询
            this.account = account;
            if (needQuery) {
                // Registering also marks the query as pending; it comes before the timeout and the
                // request so that the reply can be received.
                registerBus();
                if (needLoading) {
                    showDialog();
                }
                //服务条款查询超时
                MainThread2.postDelayed(5000, this);
                //查询服务条款
                AcctCenterNetUtil.requestServiceItem(account);
            } else {
                showServiceItem();
            }
        }
    }

    /**
     * Wraps the caller's callback so the page's answer updates the local and server records before
     * reaching it.
     */
    private void showServiceItem() {
        DebugLog.Logger.info("SerItemCtrl, showServiceItem");
        ZMGameSDK.defaultSDK().switchTo(ServiceItemCallbackActivity.newInstance(new TermsOfServiceView.ServiceItemCallback() {
            @Override
            public void onReject() {
                // When the config asks for logout on reject, onReject is held back until the
                // logout reports done.
                if (!SDKCore.getInstance().getConfigStore().isLogoutOnReject()) {
                    callback.onReject();
                } else {
                    new LogoutController().logout(new LogoutController.LogoutCallback() {
                        @Override
                        public void onDone() {
                            callback.onReject();
                        }
                    });
                }
            }

            @Override
            public void onAgree() {
                //更新缓存
                ServiceItemRecord.confirmItem(account);
                //更新服务器
                AcctCenterNetUtil.updateServiceItem(account);
                callback.onAgree();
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
            loadingDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(FlagEvent flagEvent) {
        if (flagEvent.getSubCode() == 0) {
            // Replies are handled only while the query is pending. run() unregisters on timeout, so
            // a late reply is dropped instead of calling the callback a second time.
            if (EventBus.getDefault().isRegistered(this)) {
                unregisterBus();
                dismissDialog();
                // Cancels the pending timeout so run cannot also call onAgree.
                MainThread2.remove(this);
                DebugLog.Logger.info("SerItemCtrl, receiveMsg, ret: " + flagEvent.getResultCode() + ", isAgree: " + flagEvent.isAgreed());
                if (flagEvent.getResultCode() != 0) {
                    //查询失败, 直接视为同意
                    callback.onAgree();
                } else {
                    if (flagEvent.isAgreed()) {
                        // Only the local record is written here; unlike agreeing on the page, no
                        // update is sent to the server.
                        ServiceItemRecord.confirmItem(account);
                        callback.onAgree();
                    } else {
                        showServiceItem();
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        //查询超时,直接视为同意
        DebugLog.Logger.info("SerItemCtrl, onTimeout");
        unregisterBus();
        dismissDialog();
        callback.onAgree();
    }
}
