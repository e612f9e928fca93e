package com.zallarix.zmgamesdk.achievement.callback;

/**
 * 设置成就的回调接口
 *
 */
public interface SetAchieveCallback {
	/**
	 * 设置成就成功的回调
	 * object 设置成功的成就的id
	 */
	public void onSuccess(String object);

	/**
	 * 设置成就失败
	 */
	public void onFail(int code,String object);
}
