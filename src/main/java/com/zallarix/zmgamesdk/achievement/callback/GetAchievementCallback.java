/*
 * Reply listener shared by the get and set achievement protocols.
 */
package com.zallarix.zmgamesdk.achievement.callback;

public interface GetAchievementCallback {
	public void onResult(int requestId, String result);
	public void onError(int requestId, int error, String message);
}
