/*
 * Runs login attempts one at a time for the whole process. Requests arrive as MSG_PRE_EXECUTE
 * messages on a main-thread Handler. Each accepted request runs its LoginStep on a new worker
 * thread, and the end of the run comes back as MSG_POST_EXECUTE. currentInfo, currentOperation and
 * pendingInfo are changed only on the main thread. A request that arrives during a run is merged
 * into it when the account matches; otherwise it cancels the run and waits in pendingInfo. After a
 * failed run, the retry policy decides whether the same LoginInfo is scheduled again and after how
 * long.
 */
package com.zallarix.zmgamesdk.core.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallarix.zmgamesdk.core.misc.MessageUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class LoginScheduler implements Runnable {
	private final static int MSG_PRE_EXECUTE = 0x01;
	private final static int MSG_POST_EXECUTE = 0x02;


	private static LoginScheduler instance = null;

	private Handler handler = null;
	private RetryPolicy retryPolicy = null;
	private LoginInfo currentInfo = null;
	private LoginStep currentOperation = null;
	private LoginInfo pendingInfo = null;

	/**
	 * Synchronized so that first calls from several threads at once still create only one
	 * scheduler.
	 */
	private static synchronized void ensureInstance() {
		if (null == instance) {
			instance = new LoginScheduler();
		}
	}

	/**
	 * 提交登录请求
	 */
	public static void submitLogin(LoginInfo info) {
		ensureInstance();
		instance.scheduleLogin(info, 0L);
	}

	/**
	 * 取消登录
	 */
	public static void cancelLogin() {
		ensureInstance();
		instance.cancelCurrent();
	}

	private LoginScheduler() {
		// Bound to the main looper, so both cases below run on the main thread whichever thread
		// called submitLogin.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_PRE_EXECUTE:
						logMessageDelay(msg, 200, "preExecute");
						handlePreExecute((LoginInfo) msg.obj);
						break;
					case MSG_POST_EXECUTE:
						logMessageDelay(msg, 200, "postExecute");
						handlePostExecute();
						break;
				}
			}
		};
		// One policy lives as long as the scheduler, so its retry count carries across requests
		// until it is reset.
		retryPolicy = new DefaultRetryPolicy();
	}

	/**
	 * 单位: 毫秒
	 */
	public void scheduleLogin(LoginInfo info, long delay) {
		Message msg = Message.obtain(null, MSG_PRE_EXECUTE, info);
		// Removing first leaves at most one queued request. A newer submission replaces an older
		// one, and any new request drops a scheduled retry.
		handler.removeMessages(MSG_PRE_EXECUTE);
		if (delay <= 0L) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * 中止当前正在执行的登录操作
	 */
	private void cancelCurrent() {
		// Drops every queued login request, pending retries included, and marks the running task done so
		// its worker stops at its next check.
		handler.removeMessages(MSG_PRE_EXECUTE);
		pendingInfo = null;
		if (currentOperation != null) {
			currentOperation.markDone();
		}
	}

	/**
	 * 记录消息处理延迟
	 */
	private void logMessageDelay(Message msg_, int maxDelay, String nodeNme_) {
		// Only logs; both callers pass 200 ms, and handling goes on either way.
		int delayMillis = MessageUtil.getElapsedMillis(msg_);
		if (delayMillis > maxDelay) {
			Logger.error("login: message[" + nodeNme_ + "] has been delayed for " + delayMillis + "ms.");
		}
	}

	/**
	 * 新的登录请求到达. 此时任一登录都有可能在进行, 需要判断是否允许拿此次新请求替代当前正在处理的请求.
	 */
	private void handlePreExecute(LoginInfo info) {
		// 该预处理信息已经在队列中，直接抛弃；
		if (handler.hasMessages(MSG_PRE_EXECUTE)) {
			// scheduleLogin removes older requests before queuing, so the request still queued was
			// sent later, even if it is a delayed retry, and that later one wins.
			Logger.warn("login: preExecute, abandon info cause MSG_PRE_EXECUTE exist, " + info);
		}
		// 当前无正在进行的操作，执行此处理
		else if (null == currentOperation) {
			currentInfo = info;
			// A fresh LoginTask for each request, so no task state carries over to the next
			// attempt.
			currentOperation = new LoginTask();

			Logger.info("login: preExecute, operate login, " + currentInfo +
				", optHashCode=" + currentOperation.hashCode());

			if (currentOperation.prepare(info)) {
				// run() on the new thread reads currentOperation, which stays set until
				// handlePostExecute clears it.
				new Thread(this).start();
			} else {
				// 预处理不通过，跳过登录操作
				handler.sendEmptyMessage(MSG_POST_EXECUTE);
			}
		}
		// 当前登录操作正在取消中
		else if (currentOperation != null && currentOperation.isDone()) {
			// Another request arriving here simply overwrites the cached one.
			pendingInfo = info;
			Logger.info("login: preExecute, cache info cause cur login is canceling, " + info);
		}
		// 当前正在进行的操作和此次请求可能为同一个目标，若相同，则合并，终止新请求；
		else if (!currentInfo.isSameAccount(info)) {
			// 因为目标不一样，所以只缓存最后一次目标，并结束当前登录
			Logger.warn("login: preExecute, info != curInfo, cache info, " + info);
			// Marking the task done lets the worker abort. Its MSG_POST_EXECUTE then finds
			// pendingInfo and starts the new request with a fresh retry count.
			currentOperation.markDone();
			pendingInfo = info;
		} else {
			currentInfo.mergeFrom(info);
			Logger.info("login: preExecute, info ~= curInfo, merge info, " + info + " -> " + currentInfo);
		}
	}

	@Override
	public void run() {
		Logger.info("login: run, optHashCode=" + currentOperation.hashCode());
		// 执行登录处理
		currentOperation.execute();
		// 结束登录
		handler.sendEmptyMessage(MSG_POST_EXECUTE);
	}

	/**
	 * 登录完成，后续处理
	 */
	private void handlePostExecute() {
		// Drops any queued or delayed request. A pending one is sent again just below.
		handler.removeMessages(MSG_PRE_EXECUTE);

		LoginInfo info = currentInfo;
		LoginStep op = currentOperation;
		// Cleared before any rescheduling, so the next MSG_PRE_EXECUTE finds no running operation.
		currentInfo = null;
		currentOperation = null;

		// 有新的预处理信息来到
		if (pendingInfo != null) {
			Logger.warn("login: postExecute, neglect cur login cause cache info.");
			scheduleLogin(pendingInfo, 0L);
			pendingInfo = null;
			retryPolicy.reset();
		}
		// 当前登录请求不可用（被取消）
		else if (op.isDone()) {
			// A cancelled run with nothing pending gets cleanup only. finish() is not called, so
			// no result is reported and no retry is scheduled.
			op.cleanup();
			Logger.warn("login: postExecute, neglect cur login cause login is cancelled.");
		} else {
			int resultCode = op.finish();
			Logger.info("login: postExecute, resultCode=" + resultCode + ", meaning " + ResultCodes.describe(resultCode));
			// 登录成功
			if (resultCode == 0) {
				retryPolicy.reset();
			}
			// 登录失败
			else if (info.reLogin && !op.isFinal()) {
				// 按重试策略延迟后重新登录
				long delay = retryPolicy.nextDelay(info, resultCode);
				if (delay >= 0) {
					Logger.info("login: postExecute, will retry login in " + delay + "ms.");
					scheduleLogin(info, delay);
				}
			}
		}
	}
}
