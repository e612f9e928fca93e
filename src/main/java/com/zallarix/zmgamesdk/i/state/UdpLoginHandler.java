/*
 * Runs the UDP login off the main thread while keeping at most one login in flight and acting only
 * on the newest request. A request posts MSG_PRE_EXECUTE to a handler on the main looper.
 * onPreExecute then drops it when a newer one is queued, folds it into a running login, or starts
 * a UdpLoginTask on a new thread. That thread's run posts MSG_POST_EXECUTE back. onPostExecute
 * clears currentLogin, then either restarts for a request held during cancellation or passes the
 * result to the task.
 */
package com.zallarix.zmgamesdk.i.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallarix.zmgamesdk.core.misc.MessageUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 异步执行UDP登陆
 * 两种限制：
 * 1. 不能并行
 * 2. 不能排队, 只取最新的请求
 */
public class UdpLoginHandler implements Runnable {
	/**
	 * Created on first use by ensureInstance; startLogin and cancelLogin both go through it.
	 */
	private static UdpLoginHandler instance = null;

	private static final int MSG_PRE_EXECUTE = 1;
	private static final int MSG_POST_EXECUTE = 2;

	private Handler handler = null;
	private UdpLoginTask currentLogin = null;
	/**
	 * Set when a request arrives while the running login is being cancelled, so a new login starts
	 * as soon as that one finishes.
	 */
	private boolean hasCachedInfo = false;

	private UdpLoginHandler() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_PRE_EXECUTE:
						checkDelay(msg, 200, "preExecute");
						onPreExecute();
						break;
					case MSG_POST_EXECUTE:
						checkDelay(msg, 200, "postExecute");
						onPostExecute();
						break;
				}
			}
		};
	}

	private static synchronized void ensureInstance() {
		if (instance == null) {
			instance = new UdpLoginHandler();
		}
	}

	public static void startLogin() {
		ensureInstance();
		instance.schedule(0);
	}

	public static void cancelLogin() {
		ensureInstance();
		instance.cancelAll();
	}

	/**
	 * 延迟执行
	 *
	 * @param delayMillis 0=立即执行/大于0=延迟执行
	 */
	public void schedule(long delayMillis) {
		Message msg = Message.obtain(null, MSG_PRE_EXECUTE, null);
		// Removing pending pre-execute messages first collapses repeated calls: only the latest
		// request and its delay stay queued.
		handler.removeMessages(MSG_PRE_EXECUTE);
		if (delayMillis <= 0) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	private void cancelAll() {
		// but msg that is doing is impossible to cancel.
		// currentLogin will be set to null in onPostExecute().
		handler.removeCallbacksAndMessages(null);
		// Cleared so a login being cancelled does not start a new one when it finishes; the
		// running task is only flagged and stops at its next cancellation check.
		hasCachedInfo = false;
		if (currentLogin != null) {
			currentLogin.cancel();
		}
	}

	private void checkDelay(Message msg, int maxDelay, String funcName) {
		int delay = MessageUtil.getElapsedMillis(msg);
		if (delay > maxDelay) {
			Logger.error("udpLogin: message[" + funcName + "] has been delayed for " + delay + "ms.");
		}
	}

	private void onPreExecute() {
		// A newer request is already queued, so this one is dropped and the newer one decides what
		// happens.
		if (handler.hasMessages(MSG_PRE_EXECUTE)) {
			Logger.warn("udpLogin: preExecute, abandon info cause MSG_PRE_EXECUTE exist");
			return;
		}

		// While a login runs, a cancelled one means this request must run after it, and an active
		// one already covers the request.
		if (currentLogin != null) {
			if (currentLogin.isCancelled()) {
				// cache info and execute later
				hasCachedInfo = true;
				Logger.info("udpLogin: preExecute, cache info cause cur login is canceling");
			} else {
				// this info is the same as curInfo, just merge
				Logger.info("udpLogin: preExecute, info ~= curInfo, merge info");
			}
			return;
		}

		currentLogin = new UdpLoginTask();
		Logger.info("udpLogin: preExecute, operate login, optHashCode=" + currentLogin.hashCode());
		// When the TCP state check fails no thread starts; the post message still follows so the
		// failure code set by the check gets reported.
		if (!currentLogin.isEnvOk()) {
			// envCheck result is saved in resultCode.
			handler.sendEmptyMessage(MSG_POST_EXECUTE);
			return;
		}
		// The worker runs this handler's run method, which uses whatever currentLogin holds at
		// that moment.
		new Thread(this).start();
	}

	@Override
	public void run() {
		Logger.info("udpLogin: run, optHashCode=" + currentLogin.hashCode());

		currentLogin.runLogin();
		handler.sendEmptyMessage(MSG_POST_EXECUTE);
	}

	private void onPostExecute() {
		handler.removeMessages(MSG_PRE_EXECUTE);

		UdpLoginTask login = currentLogin;
		currentLogin = null;

		// A request came in while the login was cancelling: its result is ignored and schedule(0)
		// starts a fresh login right away.
		if (hasCachedInfo) {
			Logger.warn("udpLogin: postExecute, neglect cur login cause cache info.");
			schedule(0);
			hasCachedInfo = false;
			return;
		}

		if (login.isCancelled()) {
			login.onIdle();
			Logger.warn("udpLogin: postExecute, neglect cur login cause login is cancelled.");
			return;
		}

		int resultCode = login.onPostExecute();
		Logger.info("udpLogin: postExecute, resultCode="
				+ resultCode + ", meaning " + UdpResultCode.resultName(resultCode));
	}
}
