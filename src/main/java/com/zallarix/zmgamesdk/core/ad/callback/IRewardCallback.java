package com.zallarix.zmgamesdk.core.ad.callback;

/**
 * Receives the items the player earned inside the SDK (e.g. from the raffle).
 */
public interface IRewardCallback {
    void onReward(String name, int count);
}
