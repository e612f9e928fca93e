package com.zallarix.zmgamesdk.core.ad;

import com.zallarix.zmgamesdk.core.ad.callback.IRewardCallback;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.MainThread2;

/**
 * Hands the items the player wins in the SDK (the raffle) to the game, through the callback the
 * game registered, on the main thread. A reward that comes before any registration is only logged.
 */
public class AdManager {
    private static IRewardCallback rewardCallback;

    public static void register(IRewardCallback callback) {
        rewardCallback = callback;
    }

    public static void reward(final String name, final int count) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                IRewardCallback callback = rewardCallback;
                DebugLog.info("AdManager, reward " + name + " x" + count + ", registered: " + (callback != null));
                if (callback != null) {
                    callback.onReward(name, count);
                }
            }
        });
    }
}
