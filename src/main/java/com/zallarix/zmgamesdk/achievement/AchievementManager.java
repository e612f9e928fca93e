/*
 * Reports achievement progress and opens achievement detail pages, using the static achievementMap
 * as a cache of the list. reportAchievement checks the arguments, requires state 3 and a ZM
 * binding, and loads the list on first use. It then either answers SET_ACHIEVED for an already
 * unlocked entry or calls submitAchievement. A non-empty server reply to a submit is treated as an
 * achievement id and passed to openAchievement. openAchievement posts that id to mainHandler,
 * which opens the detail panel on the main thread only when the id is in the map.
 */
package com.zallarix.zmgamesdk.achievement;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.achievement.callback.ISetAchievementCallback;
import com.zallarix.zmgamesdk.achievement.callback.SetAchieveCallback;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.Map;

/**
 * <p/>
 * 成就管理器</br>
 */
public class AchievementManager {

    private static final int MSG_OPEN_ACHIEVE_DETAIL = 0;
    /**
     * Null means the list has not been loaded. reportAchievement and openAchievement both fetch it
     * first in that case.
     */
    public static Map<String, Achievement> achievementMap;//成就列表

    /**
     * Bound to the main looper, so switchToAchievement runs on the main thread whichever thread
     * posted the message.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_ACHIEVE_DETAIL:
                    String achievementId = (String) msg.obj;
                    switchToAchievement(achievementId);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 上报成就进度
     *
     * @param achievementId 成就ID
     * @param goal 进度值
     * @param callback 上报回调
     */
    public static void reportAchievement(final String achievementId, final int goal,final ISetAchievementCallback callback) {
        // Example: an empty id or a goal of 0 fails at once with SET_FAIL and sends no request.
        if (TextUtils.isEmpty(achievementId) || goal <= 0) {
            if (callback != null) {
                callback.onFail(ISetAchievementCallback.SET_FAIL);
            }
            DebugLog.info("AchievementMgr, parameter error");
            return;
        }

        // Any state other than 3 fails with SET_FAIL before the network is touched.
        if (SDKCore.getInstance().getStateMachine().getState() != 3) {
            DebugLog.info("AchievementMgr, connect no available");
            if (callback != null) {
                callback.onFail(ISetAchievementCallback.SET_FAIL);
            }
            return;
        }

        // Progress is reported only when the config store says ZM is bound.
        if (!SDKCore.getInstance().getConfigStore().isBindZm()) {
            DebugLog.info("AchievementMgr, zm no bind");
            if (callback != null) {
                callback.onFail(ISetAchievementCallback.SET_FAIL);
            }
            return;
        }

        // If the list is not loaded, it is fetched first and the unlock check runs in the
        // callback. An id the list lacks goes to the server, whose answer reports it (onFail 2).
        if (achievementMap == null) {
            // GetAchievementController posts success only when achievementMap is non-null. The get
            // call in onSuccess below therefore does not need its own null check.
            GetAchievementController getAchievementController = new GetAchievementController();
            getAchievementController.get(new SetAchieveCallback() {
                @Override
                public void onSuccess(String achievement) {
                    DebugLog.info("AchievementMgr, get achievement success");

                    //检查成就是否已经解锁，如果已经解锁，就直接返回
                    Achievement achievement1 = achievementMap.get(achievementId);
                    // An id missing from the map returns null and falls through to a submit, as
                    // does an entry that is still locked.
                    if (achievement1 != null && achievement1.unlocked) {
                        if (callback != null) {
                            callback.onSuccess(ISetAchievementCallback.SET_ACHIEVED);
                        }
                    } else {
                        //更新成就进度
                        DebugLog.info("AchievementMgr, setAchievement");
                        submitAchievement(achievementId, goal, callback);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    DebugLog.info("AchievementMgr, get achievement failed");
                    if (callback != null) {
                        callback.onFail(ISetAchievementCallback.SET_FAIL);
                    }
                }
            });
        } else {

            //检查成就是否已经解锁，如果已经解锁，就直接返回
            Achievement achievement = achievementMap.get(achievementId);
            // Same rule as the fetched branch: only a known, unlocked entry short-circuits.
            if (achievement != null && achievement.unlocked) {
                if (callback != null) {
                    callback.onSuccess(ISetAchievementCallback.SET_ACHIEVED);
                }
            } else {
                //更新成就进度
                submitAchievement(achievementId, goal, callback);
            }
        }
    }

    /**
     * Public and skips every check in reportAchievement, so a direct caller must ensure the state
     * and binding itself.
     */
    public static void submitAchievement(final String achievementId, int goal, final ISetAchievementCallback callback) {
        SetAchieveController setAchieveController = new SetAchieveController();
        setAchieveController.setAchievement(achievementId, goal, new SetAchieveCallback() {
            @Override
            public void onSuccess(String achievement) {
                // A non-empty reply opens that achievement's detail page and reports SET_ACHIEVED.
                // An empty or null reply reports plain SET_SUCCESS.
                if (!TextUtils.isEmpty(achievement)) {
                    DebugLog.info("AchievementMgr, achievement complied");
                    AchievementManager.openAchievement(achievement);
                    if (callback != null) {
                        callback.onSuccess(ISetAchievementCallback.SET_ACHIEVED);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(ISetAchievementCallback.SET_SUCCESS);
                    }
                }
                DebugLog.info("AchievementMgr, set achievement success");
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Error code 1000000 becomes NO_ACHIEVE_ID, and every other code becomes SET_FAIL.
                if (errCode == 1000000) {
                    if (callback != null) {
                        callback.onFail(ISetAchievementCallback.NO_ACHIEVE_ID);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(ISetAchievementCallback.SET_FAIL);
                    }
                }
                DebugLog.info("AchievementMgr, set achievement failed");
            }
        });
    }

    /**
     * 打开成就详情界面
     *
     * @param achievementId 成就ID
     */
    public static void openAchievement(final String achievementId) {
        // Returns silently with no callback when the state is not 3.
        if (SDKCore.getInstance().getStateMachine().getState() != 3) {
            DebugLog.info("AchievementMgr, connect no available");
            return;
        }

        // If this fetch fails, only a log line results and no page opens.
        if (achievementMap == null) {
            GetAchievementController getAchievementController = new GetAchievementController();
            getAchievementController.get(new SetAchieveCallback() {
                @Override
                public void onSuccess(String message) {
                    DebugLog.info("AchievementMgr, get achievement success");
                    sendSwitchMessage(achievementId);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    DebugLog.info("AchievementMgr, get achievement failed");
                }
            });
        } else {
            sendSwitchMessage(achievementId);
        }
    }

    private static void sendSwitchMessage(String achievementId) {
        // Message.obtain reuses a pooled message carrying the id as obj, which handleMessage casts
        // back to String.
        Message msg = Message.obtain(null, MSG_OPEN_ACHIEVE_DETAIL, achievementId);
        mainHandler.sendMessage(msg);
    }

    private static void switchToAchievement(String achievementId) {
        // The map may still lack the id after a fetch, and then nothing opens.
        if (achievementMap != null && achievementMap.get(achievementId) != null) {
            AchievementDetailPanel detailPanel = AchievementDetailPanel.newInstance(achievementId);
            ZMGameSDK.defaultSDK().switchTo(detailPanel);
        } else {
            DebugLog.info("AchievementMgr, achievement no exist");
        }
    }
}
