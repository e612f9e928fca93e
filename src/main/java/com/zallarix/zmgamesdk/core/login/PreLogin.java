/*
 * Obtains the identity code needed before login, either straight from SdkGlobals or by blocking
 * until a StatsManager IdentityCallback reports. fetch registers the callback, which writes into
 * the PreLogin instance and sets an AtomicBoolean, then polls that flag through waitUntil. The
 * return value of waitUntil is ignored, and the result depends only on whether a non-empty code
 * was stored.
 */
package com.zallarix.zmgamesdk.core.login;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.stat.IdentityCallback;
import com.zallarix.zmgamesdk.core.stat.SdkGlobals;
import com.zallarix.zmgamesdk.core.stat.StatsManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class PreLogin {
    private String identityCode = null;

    interface CancelCheck {
        boolean isCancelled();
    }

    /**
     * Takes the identity code from SdkGlobals.identityCode at once when it is set. Otherwise it
     * waits for a StatsManager listener. Returns null when no code arrives or the wait is
     * cancelled.
     */
    static PreLogin fetch(CancelCheck cancelCheck) {
        final PreLogin preLogin = new PreLogin();
        final AtomicBoolean identityReady = new AtomicBoolean();
        final long startTime = TimeUtils.now();
        String code = SdkGlobals.identityCode;
        if (!TextUtils.isEmpty(code)) {
            preLogin.identityCode = code;
        } else {
            identityReady.set(false);
            StatsManager.addListener(new IdentityCallback() {
                @Override
                public void onSuccess(String identityCode) {
                    preLogin.identityCode = identityCode;
                    identityReady.set(true);
                }

                @Override
                public void onError(int code, String msg) {
                    // An error still ends the wait but leaves identityCode null, so fetch returns
                    // null.
                    identityReady.set(true);
                }
            });
            // Integer.MAX_VALUE ms is about 24.8 days, so in practice the loop ends only on the
            // flag or on cancellation, and the calling thread sleeps the whole time.
            waitUntil(Integer.MAX_VALUE, 50, new WaitCondition() {
                @Override
                public boolean isSatisfied() {
                    if (identityReady.get()) {
                        return true;
                    }
                    return null != cancelCheck && cancelCheck.isCancelled();
                }
            });
            // This also catches a cancellation that ended the wait before any callback ran.
            if (TextUtils.isEmpty(preLogin.identityCode)) {
                return null;
            }
        }
        Logger.info("login: preLoginData, get identityCode, timeCost: " + TimeUtils.elapsed(startTime) + "ms" +
                ", identityCode: " + JsonBuilder.toJson(preLogin.identityCode));
        return preLogin;
    }

    private PreLogin() {
    }

    public String getIdentityCode() {
        return this.identityCode;
    }

    // Polls the condition every interval ms until it holds or timeout ms have passed.
    private static boolean waitUntil(int timeout, int interval, WaitCondition condition) {
        long start = System.currentTimeMillis();
        long prev = start;
        while (true) {
            long now = System.currentTimeMillis();
            // currentTimeMillis is wall-clock time, so a clock set backwards ends the wait with
            // false.
            if (now < start) {
                return false;
            }
            if (now - start >= timeout) {
                return false;
            }
            // prev starts at start, so the condition is first tested only after one interval; with
            // interval 50 and the fixed 50 ms sleep, that is about 50 ms in and then every 50 ms.
            if (now - prev >= interval) {
                prev = now;
                if (null != condition && condition.isSatisfied()) {
                    return true;
                }
            }
            SystemClock.sleep(50);
        }
    }

    private interface WaitCondition {
        boolean isSatisfied();
    }
}
