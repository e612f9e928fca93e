/*
 * Wraps one set-achievement request with a timeout and hands the outcome to a SetAchieveCallback
 * on the main thread. setAchievement arms a timer and submits through SetAchievementProtocol with
 * this object as the protocol callback; whichever arrives first, reply or timeout, reaches
 * postResult, which delivers only once.
 */
package com.zallarix.zmgamesdk.achievement;

import com.zallarix.zmgamesdk.achievement.callback.GetAchievementCallback;
import com.zallarix.zmgamesdk.achievement.callback.SetAchieveCallback;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 设置成就的控制器
 *
 */
public class SetAchieveController implements GetAchievementCallback {
	/**
	 * Shared by all controllers, so each submission gets a new id that the protocol uses to match
	 * its reply.
	 */
	private static int requestCounter = 0;

	private long timeoutMillis = 10000;
	private MessageHandler timer;

	private SetAchieveCallback callback = null;

	private long startTime = 0;

	private static int nextRequestId() {
		return requestCounter++;
	}

	public void setAchievement(String achievementId, int achievedValue,
			SetAchieveCallback callback) {
		Logger.debug("SetAchieveController, opt setAchievement.");
		this.startTime = TimeUtils.now();
		this.callback = callback;
		this.timer = new MessageHandler();
		this.timer.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Fires after timeoutMillis (10 s) and reports code 1000002, the same code used
				// for errors other than 1.
				postResult(1000002, "");
			}
		}, timeoutMillis);

		SetAchievementProtocol.submit(SDKCore.getInstance(), nextRequestId(),
				achievementId, achievedValue, this);
	}

	private void postResult(final int code, final String result) {
		Logger.info(
				"SetAchieveController, postRet, code: " + code
						+ ", cbExist: " + (this.callback != null)
						+ ", timeCost: " + TimeUtils.elapsed(this.startTime)
						+ "ms.");
		// Nulling the callback before posting makes delivery one-shot: a late reply after a
		// timeout, or a timeout after a reply, finds null and only logs.
		if (this.callback != null) {
			final SetAchieveCallback cb = this.callback;
			this.callback = null;
			this.timer.removeCallbacks();
			MainThread2.post(new Runnable() {
				@Override
				public void run() {
					if (code == 0) {
						cb.onSuccess(result);// 返回成就的id
					} else {
						cb.onFail(code, result);
					}
				}
			});
		}
	}

	@Override
	public void onResult(int requestId, String result) {
		postResult(0, result);
	}

	@Override
	public void onError(int requestId, int error, String result) {// 参数异常error==1
		// error 1 comes from SetAchievementProtocol when the requested name is missing from the
		// returned list; it maps to code 1000000.
		if (error == 1) {
			postResult(1000000, null);
		} else {
			postResult(1000002, result);
		}
	}
}
