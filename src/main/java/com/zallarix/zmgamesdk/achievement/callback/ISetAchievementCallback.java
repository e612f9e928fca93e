/*
 * Defines status codes 0 to 3 alongside success and failure hooks that report an achievement index
 * or an error code.
 */
package com.zallarix.zmgamesdk.achievement.callback;

/**
 *
 * SDK 返回给用户的状态值
 *
 */
public interface ISetAchievementCallback {
	public static final int SET_SUCCESS = 0;
	public static final int SET_ACHIEVED = 1;
	public static final int NO_ACHIEVE_ID = 2;
	public static final int SET_FAIL = 3;
	
	// 设置成功
	public void onSuccess(int achievementIndex);
	
	// 设置失败
	public void onFail(int errorCode);
}
