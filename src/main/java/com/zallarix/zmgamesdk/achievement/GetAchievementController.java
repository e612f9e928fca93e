/*
 * Fetches the achievement list once per get call and reports the outcome to a SetAchieveCallback
 * on the main thread. get stores the callback and a start time, then sends the query with this
 * object as its callback. onResult and onError both end in postResult, which delivers the result
 * only once.
 */
package com.zallarix.zmgamesdk.achievement;

import com.zallarix.zmgamesdk.achievement.callback.GetAchievementCallback;
import com.zallarix.zmgamesdk.achievement.callback.SetAchieveCallback;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

/**
 * <p/>
 * 获取成就列表的类</br>
 */
public class GetAchievementController implements GetAchievementCallback {

    private long startTime = 0;
    private SetAchieveCallback callback = null;

    /**
     * Each call replaces any pending callback, so an earlier request's result would go to the
     * newest caller.
     */
    public void get(SetAchieveCallback callback) {
        DebugLog.debug("GetAchievementController, optGet.");
        this.callback = callback;
        this.startTime = TimeUtils.now();
        GetAchievementProtocol.query(SDKCore.getInstance(), this);
    }

    private void postResult(final int code, final String message) {
        // Post result
        DebugLog.info("GetAchievementController, postRet, code: " + code + ", cbExist: " + (null != callback) + ", timeCost: " + TimeUtils.elapsed(this.startTime) + "ms.");
        if (null != callback) {
            // Clearing callback before posting makes a second result a no-op.
            final SetAchieveCallback pending = callback;
            callback = null;
            MainThread2.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Code 0 means success, and any other code goes to onFail with a null message.
                    if (code == 0) {
                        pending.onSuccess(message);
                    } else {
                        pending.onFail(code, message);
                    }
                }
            });
        }
    }

    @Override
    public void onResult(int errCode, String list) {
        // errCode and list are ignored. Success depends only on whether achievementMap is
        // populated by now, and a null map reports 1000002.
        if (AchievementManager.achievementMap != null) {
            postResult(0, null);
        } else {
            postResult(1000002, null);
        }
    }

    @Override
    public void onError(int err, int cat, String errDesc) {
        // Every transport error maps to 1000000, whatever err, cat or the description says.
        postResult(1000000, null);
    }
}
