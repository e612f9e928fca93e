/*
 * Drives an in-game purchase and the server checks of whether a product is already owned. A
 * purchase (payData, at most one at a time) moves through pages sent to ViewDispatcher as numbered
 * PayCodeEvents, and the views report back through the public after... and payProcess... methods
 * with the purchase's sequence number, which most steps match against the current purchase before
 * acting. Ownership checks wait in checkPayTable by product and sequence until a server reply, a
 * 15-second timeout or a no-network login result resolves each with 0 (owned), 1 (not owned, or no
 * bound account) or 2 (timed out or no network). A purchase that must wait for a login is parked
 * in waitingPayData; the end of a login resumes it and re-runs the pending checks, and a logout
 * drops all of this state without calling any callback.
 */
package com.zallarix.zmgamesdk.pay;

import android.text.TextUtils;

import com.zallarix.cc.uploadloglib.scheduler.work.NetworkUtils;
import com.zallarix.zmgamesdk.archivesync.detect.AutoDetectManager;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.callback.IAccountCallback;
import com.zallarix.zmgamesdk.boot.ViewDispatcher;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.data.UnderAgeInfo;
import com.zallarix.zmgamesdk.core.data.UnderAgeManager;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.IdGenerator;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeoutManager;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.protocol.GameDlcStateProtocol;
import com.zallarix.zmgamesdk.event.pay.PayCodeEvent;
import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;
import com.zallarix.zmgamesdk.pay.callback.IPayCallback;
import com.zallarix.zmgamesdk.pay.event.PayEmptyMsgEvent;
import com.zallarix.zmgamesdk.pay.event.PayFlagMsgEvent;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class PayManager implements AccountDispatcher.GameEventListener {

    private SDKCore sdkCore;
    /**
     * Pending ownership checks: product id to a map of check sequence number to its parameters, so
     * one product can have several checks waiting at once; a product's inner map is removed once
     * it empties.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Integer, CheckPayParams>> checkPayTable;
    /**
     * The single purchase in progress, or null; showPay refuses a new purchase while it is set,
     * and afterBuy clears it before any result callback runs.
     */
    private PayParams payData;
    /**
     * The purchase parked until a login finishes, guarded by a ten-minute timer keyed by its
     * sequence number; at most one purchase can be parked.
     */
    private PayParams waitingPayData;
    /**
     * Label kept for callers; setTag ignores empty values, so it stays empty until a non-empty one
     * is set.
     */
    private String tag = "";

    public PayManager(SDKCore sdkCore) {
        this.sdkCore = sdkCore;
        this.checkPayTable = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, CheckPayParams>>();
        this.payData = null;
        // A logout drops the purchase and the checks (onLogout); the end of a login (account
        // event 4) resumes what waited for it (onFinishLogin).
        AccountDispatcher.registerCallback(this);
        AccountCallbackCenter.addCallback(4, new AccountCallbackCenter.TypeCallback() {
            @Override
            public void onGoing(int type) {
                onFinishLogin();
            }
        });
    }

    /**
     * Reports to payCallback whether productId is owned: 0 owned, 1 not owned, 2 timeout or no
     * network. Without a bound account it answers 1 at once and stores nothing. Otherwise the
     * check is stored before the timer starts and before login, so whichever of server reply,
     * 15-second timeout or no-network login result comes first finds and removes it; while a login
     * is still in progress the entry just waits, and onFinishLogin re-checks its product.
     */
    public void checkPay(String productId, ICheckPayCallback payCallback) {
        if (TextUtils.isEmpty(productId) || payCallback == null) {
            DebugLog.Logger.errorLog("PayManager checkPay error: goodsKey empty or payCallback empty");
        }
        if (!SDKCore.getInstance().getConfigStore().isBindZm()) {
            if (payCallback != null) {
                payCallback.onCheckPayResult(1);
            }
            return;
        }
        // Each call gets a fresh sequence number; the check is stored and timed under it, and the
        // login callbacks below use it to find the entry again.
        final int seq = IdGenerator.nextSequence();
        final int mode = SDKConfig.projectId;
        final String product = productId;
        final CheckPayParams checkPayParams = new CheckPayParams(seq, mode, product, payCallback);

        // When the parameters are rejected the method returns without calling payCallback.
        if (!addCheckPayData(checkPayParams)) {
            DebugLog.Logger.error("PayManager checkPay addTable failed");
            return;
        }


        //开启超时
        TimeoutManager.TimeoutListener timeoutListener = new TimeoutManager.TimeoutListener() {
            @Override
            public void onTimeout(int channel) {
                onCheckPayTimeOut(channel, mode, product);
            }
        };
        DebugLog.Logger.debug("PayManager checkPay CheckPayTimeOut =15000");
        // 15000 ms; on expiry onCheckPayTimeOut removes the entry and answers 2, unless a server
        // reply already removed it and cancelled this timer.
        TimeoutManager.start(checkPayParams.getChannel(), 15000, timeoutListener);

        IAccountCallback accountCallback = new IAccountCallback() {
            @Override
            public void onShow() {
                DebugLog.Logger.debug("PayManager checkPay onConnected");
                // The entry may already be gone if the timeout fired first; then no request is
                // sent.
                CheckPayParams checkPayData = getCheckPayData(productId,seq);
                if (checkPayData != null) {
                    GameDlcStateProtocol.sendRequest(SDKCore.getInstance(),checkPayData);
                }
            }

            @Override
            public void onHide() {
                DebugLog.Logger.debug("PayManager checkPay onConnecting");
            }

            @Override
            public void onClose() {
                DebugLog.Logger.debug("PayManager checkPay onLost");
            }

            @Override
            public void onExit() {
                DebugLog.Logger.debug("PayManager checkPay onNoNetAccess");
                // No network access for login is handled like a timeout: the entry is removed and
                // the caller gets 2. The timer keeps running; when it fires it finds no entry and
                // calls nothing.
                CheckPayParams params = getCheckPayData(productId, seq);
                if (params != null) {
                    onCheckPayTimeOut(params.getChannel(), params.getMode(), params.getProductId());
                }
            }
        };

        // The request goes out only from onShow; onHide and onClose leave the entry pending for
        // the timeout or for onFinishLogin.
        LoginLauncher.checkAndLogin(accountCallback);
    }

    /**
     * Files the check under its product and its sequence key, creating the product's inner map on
     * first use; returns false for parameters CheckPayParams.isValid rejects. A second check with
     * the same key replaces the first.
     */
    private boolean addCheckPayData(CheckPayParams checkPayParams) {
        if (!CheckPayParams.isValid(checkPayParams)) {
            DebugLog.Logger.error("PayManager addCheckPayData illegal");
            return false;
        }
        final String product = checkPayParams.getProductId();
        if (!checkPayTable.containsKey(product)) {
            checkPayTable.put(product, new ConcurrentHashMap<Integer, CheckPayParams>());
        }
        ConcurrentHashMap<Integer, CheckPayParams> checkPayDataConcurrentHashMap = checkPayTable.get(product);
        if (checkPayDataConcurrentHashMap != null) {
            checkPayDataConcurrentHashMap.put(checkPayParams.getChannel(), checkPayParams);
            return true;
        }
        return false;
    }

    /**
     * Handles the server's ownership answer for one check. Replies flagged isNeedRetry are only
     * logged and leave the entry pending. Otherwise the entry is removed with its timer cancelled
     * before the callback runs, so the timer cannot answer a second time; isBuy true gives 0,
     * false gives 1. A reply for a check that already timed out finds no entry and only logs.
     */
    public void receiveCheckPayFromServer(boolean isNeedRetry, int seq, int mode, String productId, boolean isBuy) {
        DebugLog.Logger.debug("PayManager receiveCheckPayFromServer isServerNotify:" + isNeedRetry
                + " seq:" + seq
                + " gameId:" + mode
                + " product:" + JsonBuilder.toJson(productId)
                + " isBought:" + isBuy);
        if (TextUtils.isEmpty(productId)) {
            DebugLog.Logger.debug("PayManager receiveCheckPayFromServer product empty");
            return;
        }
        if (isNeedRetry) {
            // 目前没有处理
            DebugLog.Logger.debug("PayManager receiveCheckPayFromServer isServerNotify from server");
            return;
        }

        CheckPayParams checkPayData = getCheckPayData(productId,seq);
        removeCheckPayData(productId,seq, true);

        if (checkPayData != null) {
            if (checkPayData.getCallback() != null) {
                int errcode = isBuy ? 0 : 1;
                checkPayData.getCallback().onCheckPayResult(errcode);
            }
        } else {
            DebugLog.Logger.debug("PayManager receiveCheckPayFromServer getCheckPayData null");
        }
    }

    /**
     * Resolves a check with 2. The timer is not cancelled here because this runs either from the
     * timer itself or from a no-network login result; if a reply already removed the entry, no
     * callback is made.
     */
    public void onCheckPayTimeOut(int channel, int gameId, String product) {
        DebugLog.Logger.debug("PayManager onCheckPayTimeOut"
                + "  seq:" + channel
                + " gameId:" + gameId
                + " product:" + JsonBuilder.toJson(product));
        CheckPayParams checkPayParams = getCheckPayData(product,channel);
        removeCheckPayData(product,channel , false);
        if (checkPayParams != null && checkPayParams.getCallback() != null) {
            checkPayParams.getCallback().onCheckPayResult(2);
        }

    }


    /**
     * Looks up one check by product and sequence; null for an empty product, an unknown product or
     * an unknown sequence.
     */
    private CheckPayParams getCheckPayData(String product, int channel) {
        if (!TextUtils.isEmpty(product) && checkPayTable.containsKey(product)) {
            ConcurrentHashMap<Integer, CheckPayParams> concurrentHashMap = checkPayTable.get(product);
            DebugLog.Logger.debug("getCheckPayData "+ concurrentHashMap.toString());
            if (concurrentHashMap != null && concurrentHashMap.containsKey(channel)) {
                return concurrentHashMap.get(channel);
            }
        }
        return null;
    }

    /**
     * cancelTimer is true on the reply and batch paths, which must stop the still-pending
     * 15-second timer; the cancel runs even if the entry is already gone. Emptied product maps are
     * removed so onFinishLogin only walks products that still have checks pending.
     */
    private void removeCheckPayData(String product, int channel, boolean cancelTimer) {
        DebugLog.Logger.debug("PayMananger removeCheckPayData product:" + JsonBuilder.toJson(product) + " seq:" + channel);
        if (cancelTimer) {
            TimeoutManager.cancel(channel);
        }
        if (!TextUtils.isEmpty(product) && checkPayTable.containsKey(product)) {
            ConcurrentHashMap<Integer, CheckPayParams> concurrentHashMap = checkPayTable.get(product);
            if (concurrentHashMap != null && concurrentHashMap.containsKey(channel)) {
                concurrentHashMap.remove(channel);
                DebugLog.Logger.debug("PayMananger removeCheckPayData product:" + JsonBuilder.toJson(product) + " seq:" + channel + " success");

                if (concurrentHashMap.size() == 0) {
                    DebugLog.Logger.debug("PayMananger removeCheckPayData mCheckPayDataTable empty product:" + JsonBuilder.toJson(product));
                    checkPayTable.remove(product);
                }
            }
        }
    }

    /**
     * Starts a purchase. Only one purchase may run: while payData is set, the new caller gets
     * onPayFailed at once. The sequence number made here identifies this purchase in every later
     * page and callback.
     */
    public void showPay(String goodsKey, boolean isShowAlreadyBuyTipsAutoClose, IPayCallback payCallback) {
        DebugLog.Logger.debug("PayManager showPay goodsKey:" + goodsKey + " isShowAlreadyBuy:" + isShowAlreadyBuyTipsAutoClose);
        if (TextUtils.isEmpty(goodsKey) || payCallback == null) {
            DebugLog.Logger.errorLog("PayManager showPay error: goodsKey empty or payCallback empty");
        }
        if (payData != null) {
            DebugLog.Logger.error("PayManager showPay Paying,can not pay");
            if (payCallback != null) {
                payCallback.onPayFailed();
            }
            return;
        }
        final int seq = IdGenerator.nextSequence();
        final int mode = SDKConfig.projectId;
        final PayParams payParams = new PayParams(seq, mode, goodsKey, payCallback, isShowAlreadyBuyTipsAutoClose);
        // addPayData also refuses parameters PayParams.isValid rejects; then no callback is made.
        if (!addPayData(payParams)) {
            DebugLog.Logger.error("PayManager showPay addTable failed");
            return;
        }
        beginPay(seq);

    }

    /**
     * First step of a purchase, also re-entered by payRetryCheck for CheckBeforePay: with no
     * network it shows the network-down page, whose answer comes back through afterShowNetDown;
     * otherwise it goes on to the ownership check.
     */
    private void beginPay(int seq) {
        DebugLog.Logger.error("PayManager beginPay seq:" + seq);
        PayParams payData = getPayData(seq);
        if (payData == null) {
            DebugLog.Logger.error("PayManager beginPay payData null");
            return;
        }
        boolean isHaveNet = NetworkUtils.isNetworkAvailable(SDKCore.getInstance().getContext());
        DebugLog.Logger.debug("PayManager beginPay isHaveNet:" + isHaveNet);
        if (!isHaveNet) {
            showNetDown(payData.getChannel());
        } else {
            payProcessCheckProduce(seq);
        }
    }

    /**
     * Shows page code 6 for the current purchase; does nothing if channel no longer matches it.
     */
    public void showNetDown(int channel) {
        DebugLog.Logger.debug("PayManager showNetDown seq:" + channel);
        PayParams payParams = getPayData(channel);
        if (payParams != null) {
            PayCodeEvent codeEvent = PayCodeEvent.create(6, payParams.getMode(), payParams.getProductId(), payParams.getChannel());
            ViewDispatcher.getInstance().showPage(codeEvent);
        }
    }

    /**
     * Answer from the network-down page: a retry goes through a login check, giving up ends the
     * purchase as failed through afterBuy.
     */
    public void afterShowNetDown(int channel, boolean isRetry) {
        DebugLog.Logger.debug("PayManager afterShowNetDown seq:" + channel + " isRetry:" + isRetry);
        if (getPayData(channel) == null) {
            DebugLog.Logger.debug("PayManager afterShowNetDown payData null");
            return;
        }
        if (isRetry) {
            payRetry(channel);
        } else {
            afterBuy(channel, false);
        }
    }

    /**
     * Retries once the login state is known: connected resumes the purchase at its recorded stage,
     * a login still in progress or lost parks the purchase until the login ends, and no network
     * shows the network-down page again, so the user can loop between retry and that page.
     */
    private void payRetry(final int channel) {
        DebugLog.Logger.debug("PayManager payRetry seq:" + channel);
        if (getPayData(channel) == null) {
            DebugLog.Logger.debug("PayManager payRetry payData null");
            return;
        }

        IAccountCallback accountCallback = new IAccountCallback() {
            @Override
            public void onShow() {
                DebugLog.Logger.debug("PayManager payRetry onConnected");
                payRetryCheck(channel);
            }

            @Override
            public void onHide() {
                DebugLog.Logger.debug("PayManager payRetry onConnecting");
                waitOnFinishLogin(channel);
            }

            @Override
            public void onClose() {
                DebugLog.Logger.debug("PayManager payRetry onLost");
                waitOnFinishLogin(channel);
            }

            @Override
            public void onExit() {
                DebugLog.Logger.debug("PayManager payRetry onNoNetAccess");
                showNetDown(channel);
            }
        };

        LoginLauncher.checkAndLogin(accountCallback);
    }

    // 登录后再次检测
    private void payRetryCheck(int channel) {
        PayParams payParams = getPayData(channel);
        if (payParams == null) {
            DebugLog.Logger.debug("PayManager payRetryCheck payData null");
            return;
        }
        // CheckAfterClose re-verifies ownership as if the pay view had been closed by a click;
        // CheckBeforePay restarts from beginPay. afterPayViewClose is the step that sets
        // CheckAfterClose.
        PayParams.CheckTiming checkTiming = payParams.getCheckTiming();
        switch (checkTiming) {
            case CheckAfterClose:
                afterPayViewClose(channel, true);
                break;
            case CheckBeforePay:
                beginPay(channel);
                break;
        }
    }

    /**
     * Parks the purchase until onFinishLogin, showing the wait dialog. A second call while one
     * purchase is parked only logs. If no login finishes within 10*60*1000 = 600000 ms, the dialog
     * is hidden, the park is cleared and the network-down page is shown instead.
     */
    private void waitOnFinishLogin(int channel) {
        DebugLog.Logger.error("PayManager waitOnFinsihLogin seq:" + channel);
        PayParams payParams = getPayData(channel);
        if (payParams == null) {
            return;
        }
        if (waitingPayData != null) {
            DebugLog.Logger.error("PayManager waitOnFinsihLogin have waiting pay");
        } else {
            showPayWaitDialog(payParams.getProductId(), payParams.getMode(), payParams.getChannel());

            waitingPayData = payParams;

            TimeoutManager.TimeoutListener timeoutListener = new TimeoutManager.TimeoutListener() {
                @Override
                public void onTimeout(int channel) {
                    hidePayWaitDialog();
                    // The null check keeps a timeout from showing the network-down page after
                    // onFinishLogin or clean has already cleared the park.
                    if (waitingPayData != null) {
                        waitingPayData = null;
                        showNetDown(channel);
                    }
                }
            };
            TimeoutManager.start(payParams.getChannel(), 10 * 60 * 1000, timeoutListener);
        }
    }


    /**
     * Stores the purchase only when it is valid and no other purchase is current; showPay has
     * already tested the second case, so here it acts as a guard.
     */
    private boolean addPayData(PayParams payParams) {
        if (!PayParams.isValid(payParams)) {
            DebugLog.Logger.error("PayManager addPayData illegal");
            return false;
        }
        if (payData != null) {
            return false;
        } else {
            payData = payParams;
            return true;
        }
    }

    /**
     * Clears the current purchase only when channel matches it, so a late result for an older
     * purchase cannot end a newer one.
     */
    private void removePayData(int channel) {
        DebugLog.Logger.debug("PayMananger removePayData seq:" + channel);
        if (payData != null && payData.getChannel() == channel) {
            payData = null;
        }

    }

    /**
     * Returns the current purchase only when channel matches its sequence; the page steps use this
     * to drop answers for a purchase that already ended or was cleared on logout.
     */
    private PayParams getPayData(int channel) {
        if (payData != null && payData.getChannel() == channel) {
            return payData;
        } else {
            return null;
        }
    }

    /**
     * Ends the purchase and reports the result. payData is cleared before the callback, so the
     * game may start a new showPay from inside onPaySuccess or onPayFailed, and a second afterBuy
     * for the same sequence finds nothing and reports nothing. Success also tells the floating
     * menu about the product and notifies AutoDetectManager that the user state changed.
     */
    private void afterBuy(int channel, boolean isSuccess) {
        DebugLog.Logger.debug("PayManager afterBuy seq:" + channel + " isSuccess:" + isSuccess);
        PayParams payParams = getPayData(channel);
        removePayData(channel);

        if (payParams == null) {
            return;
        }
        IPayCallback payCallback = payParams.getCallback();
        if (payCallback == null) {
            return;
        }
        DebugLog.Logger.debug("PayManager afterBuy callback not null seq:" + channel + " isSuccess:" + isSuccess);
        if (isSuccess) {
            payCallback.onPaySuccess();
            FloatMenuManager.getInstance().onBuyProductSuccess(payParams.getProductId());
            AutoDetectManager.getInstance().onUserStateChanged();
        } else {
            payCallback.onPayFailed();
        }
    }

    /**
     * Checks ownership before showing the product. Without a bound account the check is skipped
     * and page code 1 shown at once. With one, the wait dialog covers the check: 0 means already
     * owned and ends in success, through page code 5 when isAutoClose is true or straight away
     * otherwise; 1 shows page code 1; 2 shows the network-down page.
     */
    public void payProcessCheckProduce(final int channel) {
        DebugLog.Logger.debug("PayManager payProcessCheckProduce seq:" + channel);
        boolean isBind = SDKCore.getInstance().getConfigStore().isBindZm();
        DebugLog.Logger.debug("PayManager payProcessCheckProduce seq:" + channel + " isBind:" + isBind);
        PayParams payParams = getPayData(channel);
        if (payParams == null) {
            return;
        }
        if (!isBind) {
            payProcessShowProductPage(channel);
        } else {
            showPayWaitDialog(payParams.getProductId(), payParams.getMode(), payParams.getChannel());
            ICheckPayCallback checkPayCallback = new ICheckPayCallback() {
                @Override
                public void onCheckPayResult(int errcode) {
                    DebugLog.Logger.debug("PayManager payProcessCheckProduce onCheckPayResult seq:" + channel + " code:" + errcode);
                    hidePayWaitDialog();
                    // The purchase may have ended, or been cleared by logout, while the check ran;
                    // then the result is dropped.
                    PayParams payData = getPayData(channel);
                    if (payData == null) {
                        DebugLog.Logger.debug("PayManager payProcessCheckProduce onCheckPayResult paydata null");
                        return;
                    }
                    switch (errcode) {
                        case 0: {
                            if (payData.isAutoClose()) {
                                showAlreadyBuyTip(channel);
                            } else {
                                afterAlreadyBuyTipsConfirm(channel);
                            }
                            return;
                        }
                        case 1: {
                            payProcessShowProductPage(channel);
                            return;
                        }

                        case 2: {
                            showNetDown(channel);
                            return;
                        }


                    }
                }
            };
            checkPay(payParams.getProductId(), checkPayCallback);

        }
    }

    /**
     * Page code 5; its confirmation returns through afterAlreadyBuyTipsConfirm.
     */
    private void showAlreadyBuyTip(final int channel) {
        DebugLog.Logger.debug("PayManager showAlreadyBuyTip seq:" + channel);
        PayParams payParams = getPayData(channel);
        if (payParams != null) {
            PayCodeEvent payCodeEvent = PayCodeEvent.create(5, payParams.getMode(), payParams.getProductId(), payParams.getChannel());
            ViewDispatcher.getInstance().showPage(payCodeEvent);
        }
    }

    /**
     * An owned product counts as a successful purchase.
     */
    public void afterAlreadyBuyTipsConfirm(int channel) {
        DebugLog.Logger.debug("PayManager afterAlreadBuyTipsConfirm seq:" + channel);
        afterBuy(channel, true);
    }

    public void payProcessShowProductPage(int channel) {
        DebugLog.Logger.debug("PayManager payProcessShowProductPage seq:" + channel);
        PayParams payParams = getPayData(channel);
        if (payParams != null) {
            PayCodeEvent payCodeEvent = PayCodeEvent.create(1, payParams.getMode(), payParams.getProductId(), payParams.getChannel());
            ViewDispatcher.getInstance().showPage(payCodeEvent);
        }
    }

    /**
     * productId is only logged; the purchase is identified by channel alone.
     */
    public void onUserClickBuyBtn(String productId, int channel) {
        DebugLog.Logger.debug("PayManager OnUserClickBuyBtn product:" + productId + " seq:" + channel);
        payProcessBindAccountTips(channel);
    }

    /**
     * A bound account goes straight to the age step; otherwise page code 4 asks, and the answer
     * comes back through afterBindAccountTips.
     */
    public void payProcessBindAccountTips(final int channel) {
        DebugLog.Logger.debug("PayManager payProcessBindAccountTips seq:" + channel);
        boolean isBind = SDKCore.getInstance().getConfigStore().isBindZm();
        DebugLog.Logger.debug("PayManager payProcessBindAccountTips seq:" + channel + " isBind:" + isBind);
        if (isBind) {
            payProcessUnderAgeTips(channel);
        } else {
            PayParams payParams = getPayData(channel);
            if (payParams != null) {
                PayCodeEvent payCodeEvent = PayCodeEvent.create(4, payParams.getMode(), payParams.getProductId(), payParams.getChannel());
                ViewDispatcher.getInstance().showPage(payCodeEvent);
            }
        }
    }

    /**
     * Confirming shows page code 2; declining posts PayFlagMsgEvent false, the signal each refusal
     * in this chain posts, while true is posted only by payProcessChoosePaySoftware.
     */
    public void afterBindAccountTips(boolean isConfirmed, int channel) {
        DebugLog.Logger.debug("PayManager afterBindAccountTips seq:" + channel + " isWantToBind:" + isConfirmed);
        if (isConfirmed) {
            PayParams payParams = getPayData(channel);
            if (payParams != null) {
                PayCodeEvent payCodeEvent = PayCodeEvent.create(2, payParams.getMode(), payParams.getProductId(), payParams.getChannel());
                ViewDispatcher.getInstance().showPage(payCodeEvent);
            }
        } else {
            PayFlagMsgEvent msgEvent = PayFlagMsgEvent.create(false);
            EventBus.getDefault().post(msgEvent);
        }
    }

    /**
     * The stored bind state decides, not isSuccess, which is only logged: a bound account moves on
     * to the age step, otherwise PayFlagMsgEvent false is posted.
     */
    public void afterBindAccount(boolean isSuccess, int channel) {
        DebugLog.Logger.debug("PayManager afterBindAccount seq:" + channel + " isSuccess:" + isSuccess);
        boolean isBind = SDKCore.getInstance().getConfigStore().isBindZm();
        if (isBind) {
            payProcessUnderAgeTips(channel);
        } else {
            PayFlagMsgEvent payFlagMsgEvent = PayFlagMsgEvent.create(false);
            EventBus.getDefault().post(payFlagMsgEvent);
        }
    }

    /**
     * When UnderAgeManager's info reports isUnderAge(), the chain goes straight on; otherwise page
     * code 3 is shown and its answer returns through afterUnderAgeConfirm.
     */
    public void payProcessUnderAgeTips(int channel) {
        DebugLog.Logger.debug("PayManager payProcessUnderAgeTips seq:" + channel);
        if (UnderAgeManager.getInfo().isUnderAge()) {
            payProcessChoosePaySoftware(channel);
        } else {
            PayParams payParams = getPayData(channel);
            if (payParams != null) {
                PayCodeEvent payCodeEvent = PayCodeEvent.create(3, payParams.getMode(), payParams.getProductId(), payParams.getChannel());
                ViewDispatcher.getInstance().showPage(payCodeEvent);
            }
        }

    }

    /**
     * A ticked confirmation is written back through UnderAgeManager.save before moving on; without
     * the tick PayFlagMsgEvent false is posted.
     */
    public void afterUnderAgeConfirm(int channel, boolean isTick) {
        if (isTick) {
            UnderAgeInfo underAgeInfo = UnderAgeManager.getInfo();
            underAgeInfo.setConfirmed(true);
            UnderAgeManager.save(underAgeInfo);
            payProcessChoosePaySoftware(channel);
        } else {
            PayFlagMsgEvent msgEvent = PayFlagMsgEvent.create(false);
            EventBus.getDefault().post(msgEvent);
        }
    }

    /**
     * Posts PayFlagMsgEvent true on the default EventBus; no purchase state changes here, so the
     * purchase stays current until afterPayViewClose or afterBuy ends it.
     */
    public void payProcessChoosePaySoftware(int channel) {
        DebugLog.Logger.debug("PayManager payProcessChoosePaySoftware seq:" + channel);
        PayFlagMsgEvent payFlagMsgEvent = PayFlagMsgEvent.create(true);
        EventBus.getDefault().post(payFlagMsgEvent);
    }

    /**
     * Runs when the payment view closes. If isClick is set, or ChannelMgr.isChannle() is true,
     * ownership is verified with the server: 0 ends in success, 1 in failure, 2 on the
     * network-down page. Otherwise the purchase fails at once.
     */
    public void afterPayViewClose(final int channel, boolean isClick) {
        DebugLog.Logger.debug("PayManager afterPayViewClose seq:" + channel + " isPay:" + isClick);
        final PayParams payData = getPayData(channel);
        if (payData == null) {
            return;
        }
        if (isClick || ChannelMgr.isChannle()) {
            // Set before the network test so that a retry from the network-down page re-verifies
            // ownership through payRetryCheck instead of restarting the purchase.
            payData.setCheckTiming(PayParams.CheckTiming.CheckAfterClose);
            if (!NetworkUtils.isNetworkAvailable(SDKCore.getInstance().getContext())) {
                showNetDown(channel);
                return;
            }
            showPayWaitDialog(payData.getProductId(), payData.getMode(), payData.getChannel());
            ICheckPayCallback checkPayCallback = new ICheckPayCallback() {
                @Override
                public void onCheckPayResult(int errcode) {
                    DebugLog.Logger.debug("PayManager AfterPayViewClose afterPayViewClose "
                            + " seq:" + channel
                            + " code:" + errcode);
                    hidePayWaitDialog();
                    switch (errcode) {
                        case 0:
                            afterBuy(channel, true);
                            return;
                        case 1:
                            afterBuy(channel, false);
                            return;
                        case 2:
                            showNetDown(channel);
                            return;
                    }

                }
            };
            // Without a bound account checkPay answers 1 at once, which ends the purchase as
            // failed.
            checkPay(payData.getProductId(), checkPayCallback);
        } else {
            afterBuy(channel, false);
        }


    }

    /**
     * A parked purchase is resumed: its dialog hidden, its ten-minute timer cancelled, and
     * payRetryCheck run before the park is cleared. Then, for each product with checks pending,
     * one new check is started whose answer dealAllCheck hands to all of that product's older
     * checks.
     */
    public void onFinishLogin() {
        DebugLog.Logger.debug("PayManager onFinishLogin");
        if (waitingPayData != null) {
            hidePayWaitDialog();

            TimeoutManager.cancel(waitingPayData.getChannel());

            payRetryCheck(waitingPayData.getChannel());
            waitingPayData = null;
        }


        Set<String> productIdSet = checkPayTable.keySet();
        if (productIdSet != null && productIdSet.size() > 0) {
            DebugLog.Logger.debug("PayManager onFinishLogin product size:" + productIdSet.size());
            // ConcurrentHashMap's key set is weakly consistent, so checkPay filing a new entry
            // under this product during the loop does not throw.
            for (final String product : productIdSet) {
                DebugLog.Logger.debug("PayManager onFinishLogin product:" + JsonBuilder.toJson(product));
                // Trace: two checks for product P wait and a new check N is filed under P. When
                // N's reply arrives, receiveCheckPayFromServer removes N and calls dealAllCheck(P,
                // code), which removes the two older entries, cancels their timers and gives each
                // the same code; if N times out instead, they all get 2.
                checkPay(product, new ICheckPayCallback() {
                    @Override
                    public void onCheckPayResult(int errcode) {
                        dealAllCheck(product, errcode);
                    }
                });
            }
        }
    }

    /**
     * Gives one result code to every check still pending for product, cancelling each timer before
     * its callback, then removes the product's map.
     */
    private void dealAllCheck(String product, int errcode) {
        DebugLog.Logger.debug("PayManager dealAllCheck product:" + product + " code:" + errcode);
        if (!TextUtils.isEmpty(product) && checkPayTable.containsKey(product)) {
            ConcurrentHashMap<Integer, CheckPayParams> concurrentHashMap = checkPayTable.get(product);
            if (concurrentHashMap != null) {
                DebugLog.Logger.debug("PayManager dealAllCheck product:" + product + " size:" + concurrentHashMap.size());
                for (CheckPayParams checkPayData : concurrentHashMap.values()) {
                    if (checkPayData != null) {
                        DebugLog.Logger.debug("PayManager dealAllCheck product:" + product + " seq:" + checkPayData.getChannel());
                        removeCheckPayData(product, checkPayData.getChannel(), true);
                        if (checkPayData != null && checkPayData.getCallback() != null) {
                            checkPayData.getCallback().onCheckPayResult(errcode);
                        }
                    }
                }
            }
            concurrentHashMap.clear();
            DebugLog.Logger.debug("mCheckPayDataTable remove " + product);
            checkPayTable.remove(product);
        }
    }

    /**
     * Page code 7, sent through ViewDispatcher like the other pages.
     */
    private void showPayWaitDialog(String productId, int mode, int channel) {
        DebugLog.Logger.debug("PayManager showPayWaitDialog");
        PayCodeEvent payCodeEvent = PayCodeEvent.create(7, mode, productId, channel);
        ViewDispatcher.getInstance().showPage(payCodeEvent);
    }

    /**
     * Closing goes by an empty PayEmptyMsgEvent on the default EventBus rather than through
     * ViewDispatcher.
     */
    private void hidePayWaitDialog() {
        DebugLog.Logger.debug("PayManager hidePayWaitDialog");
        PayEmptyMsgEvent emptyMsgEvent = PayEmptyMsgEvent.create();
        EventBus.getDefault().post(emptyMsgEvent);
    }


    /**
     * Drops all purchase state on logout without calling any callback: the current purchase, the
     * parked one and every pending check. Only the parked purchase's timer is cancelled; check
     * timers that still fire find no entry and do nothing, and later page answers fail the
     * getPayData match.
     */
    public void clean() {
        if (waitingPayData != null) {
            TimeoutManager.cancel(waitingPayData.getChannel());
            waitingPayData = null;
        }

        if (payData != null) {
            payData = null;
        }

        if (checkPayTable != null) {
            DebugLog.Logger.debug("mCheckPayDataTable clean");
            checkPayTable.clear();
        }
    }

    /**
     * Empty or null tags are ignored, keeping the current value.
     */
    public void setTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }

    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Chooses the page by environment: inner test, outer test, otherwise production. Each page is
     * asked of the server that UrlConfig's setting names, not of the host written here.
     */
    public static String getPayUrl(int productId, String unionId) {
        if (EnvironmentType.isInnerTest()) {
            return UrlConfig.local("http://10.17.65.108:8001/csm_activate_level/index.html");
        } else if (EnvironmentType.isOutTest()) {
            return UrlConfig.local("http://test-shop.example:8001/m2csm_buy_embed/index.html");
        } else {
            return UrlConfig.local("https://shop.example/m2csm_buy_embed/index.html");
        }
    }

    /**
     * The start of a login needs nothing here; pending state is resumed only when account event 4
     * reports that the login finished.
     */
    @Override
    public void onLogin(AccountDispatcher.DoneListener dl) {

    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener dl) {
        clean();
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener dl) {

    }

}
