/*
 * Reconnects the SDK session after network or lifecycle changes by starting login again with the
 * saved account. attach hooks one shared static instance into both the network monitor and the
 * lifecycle dispatcher. Network changes pass through a FreqController built with a 5000 ms
 * interval, while onResume2 checks at once. checkConnection leaves state ids 2 and 3 alone and
 * otherwise calls reLogin. reLogin needs both SDKCore's logged-in flag and a saved account before
 * it starts LoginLauncher.
 */
package com.zallarix.zmgamesdk.core;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.FreqController;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.net.NetChangeListener;
import com.zallarix.zmgamesdk.core.state.StateMachine;

/**
 * 网络、切换和生命周期切换时，重连SDK Tcp
 */
public class ConnectionWatcher implements ActivityLifecycle.LifecycleListener, NetChangeListener {
    /**
     * attach registers only this object, so any other instance built with the public constructor
     * receives no events.
     */
    private static ConnectionWatcher INSTANCE = new ConnectionWatcher();

    private FreqController throttle;

    public ConnectionWatcher() {
        super();

        // 5 * 1000L gives a 5000 ms interval for the FreqController that onNetChanged runs its
        // checks through.
        throttle = new FreqController(5 * 1000L);
    }

    /**
     * Called from SDKCore's constructor once the net monitor exists. The lifecycle registration is
     * posted to the main looper, so resume checks start only after that Runnable runs.
     */
    public static void attach(SDKCore core) {
        core.getNetStateMonitor().addListener(INSTANCE);
        ZMGameSDK.defaultSDK().getLifecycle().register(INSTANCE);
    }

    /**
     * 检查当前连接状态，未完成登录且不在加载中时尝试重新登录
     */
    public static void checkConnection() {
        //如果当前网络状态也是未登陆，就需要继续登陆
        DebugLog.info("tcpConnController, check tcp...");
        StateMachine stMch = SDKCore.getInstance().getStateMachine();
        // State id 3 is logged as finished and 2 as loading, and both end here. Any other id, for
        // example 0, falls through to reLogin.
        int stateId = stMch.getState();
        if (stateId == 3) {
            DebugLog.info("tcpConnController, check done, curState: FinishState");
        } else if (stateId == 2) {
            DebugLog.info("tcpConnController, check done, curState: loadingState");
        } else {
            reLogin();
        }
    }

    /**
     * 使用保存的账号信息重新登录
     */
    public static void reLogin() {
        DebugLog.info("tcpConnController, reLogin-check tcp...");
        SDKCore core = SDKCore.getInstance();
        // Reconnects only after setLoggedIn(true), and only with a saved account.
        if (!core.isLoggedIn()) {
            DebugLog.info("tcpConnController, check done, reLogin: false");
            return;
        }
        AccountInfo account = core.getCurrentAccount();
        // Once setCurrentAccount(null) or reset(true) has run, no account is left and nothing is
        // started.
        if (account == null) {
            DebugLog.info("tcpConnController, check done, no history found.");
            return;
        }
        reLoginWith(account);
    }

    private static void reLoginWith(@NonNull AccountInfo account) {
        DebugLog.info("tcpConnController, reLogin.");
        LoginLauncher.startLogin(account, true);
    }

    @Override
    public void onNetChanged(final int preType, final int curType) {
        // SDKCore未初始化时忽略事件
        if (SDKCore.getInstance() == null) {
            return;
        }

        // When the network type is unchanged, only the state check runs. A change between two
        // different types goes straight to reLogin and skips the state check.
        throttle.runThrottled(new Runnable() {
            @Override
            public void run() {
                if (preType == curType) {
                    checkConnection();
                } else {
                    reLogin();
                }
            }
        });
    }

    @Override
    public void onResume2() {
        // Runs on every resume without the throttle that network events pass through.
        checkConnection();
    }

    @Override
    public void onReStart2() {

    }

    @Override
    public void onPause2() {

    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        // Returning false lets other listeners handle the key, because ActivityLifecycle stops
        // only on true.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent2(MotionEvent event) {
        return false;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
