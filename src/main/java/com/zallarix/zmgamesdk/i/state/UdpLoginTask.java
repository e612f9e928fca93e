/*
 * Performs one UDP login attempt and reports the outcome. The handler calls isEnvOk on the main
 * thread, runLogin on a worker thread, then onPostExecute or onIdle back on the main thread.
 * attemptLogin resets the shared session and client and asks over TCP for a secret key and server
 * list. It then tries each address until one connects, starts the net thread, sends the UDP auth
 * and waits for its reply, storing a code in resultCode at each exit. cancel sets a volatile flag
 * that the waits and the address loop check, unwinding the attempt with CancelledException.
 */
package com.zallarix.zmgamesdk.i.state;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.ConnectionWatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.UdpClient;
import com.zallarix.zmgamesdk.core.protocol.UdpInfoProtocol;
import com.zallarix.zmgamesdk.core.protocol2.UdpAuthProtocol;
import com.zallarix.zmgamesdk.i.error.ErrorResponse;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

class UdpLoginTask {
	/**
	 * Holds whatever attemptLogin last stored; a cancelled attempt leaves notDef or an earlier
	 * stage's code, and onPostExecute reports it.
	 */
	private int resultCode = UdpResultCode.notDef;
	private volatile boolean cancelled = false;

	/**
	 * Only net type 3 passes. Each failure leaves its reason in resultCode for onPostExecute, and
	 * net type 0 also triggers a TCP re-login when the network is available.
	 */
	private boolean checkTcpEnv() {
		boolean result = false;
		SDKCore core = SDKCore.getInstance();
		if (!core.isLoggedIn()) {
			resultCode = UdpResultCode.tcpLogout;
		} else {
			int netType = core.getStateMachine().getState();
			switch (netType) {
				case 0:
					if (core.getNetStateMonitor().isNetAvailable()) {
						ConnectionWatcher.reLogin();
					}
					resultCode = UdpResultCode.tcpDisconnect;
					break;
				case 3:
					result = true;
					break;
				default:
					resultCode = UdpResultCode.tcpDisconnect;
					break;
			}
		}
		return result;
	}

	boolean isEnvOk() {
		return checkTcpEnv();
	}

	void runLogin() {
		// One attempt runs; any exception, including CancelledException, is logged, and the code
		// the attempt left behind is kept.
		for (int i = 0; i < 1; i++) {
			try {
				attemptLogin();
			} catch (Throwable e) {
				Logger.error("udpLogin: oneLogin, error, msg: " + e.getMessage());
				e.printStackTrace();
			}
			Logger.info("udpLogin: oneLogin[" + (i + 1) + "], result: "
					+ UdpResultCode.resultName(resultCode));
			if (resultCode == UdpResultCode.OK) {
				break;
			}
			if (isCancelled()) {
				break;
			}
		}
	}

	private void attemptLogin() {
		final UdpService udp = UdpService.getInstance();
		final UdpSession session = udp.getSession();
		final UdpClient udpClient = udp.getTransport();
		// Both shared objects are cleared before anything else so that no leftover key, address
		// list or auth flag from an earlier attempt satisfies the waits below.
		session.reset();
		udpClient.reset();
		resultCode = UdpResultCode.notDef;
		if (!checkTcpEnv()) {
			Logger.warn("udpLogin: oneLogin, tcp-env not acceptable");
			return;
		}
		// The existing id is reused unless none is set yet; it ties the TCP info request to the
		// later UDP auth.
		int sessionId = session.getSessionId(false);
		UdpAddress serverInfo;
		Logger.info("udpLogin: data, clientId: " + sessionId);
		UdpInfoProtocol.requestUdpInfo(sessionId);
		// Polls for up to 15 s. It also returns early when the TCP state leaves 3, but the
		// authenticated check right after turns that case into tcpError.
		boolean b = waitUntil(15000, 100, new LoginCondition() {
			@Override
			public boolean check() {
				checkCancelled("waitTcp");
				boolean check = false;
				if (SDKCore.getInstance().getStateMachine().getState() != 3) {
					check = true;
				} else {
					check = session.isAuthenticated();
				}
				return check;
			}
		});
		if (!b || !session.isAuthenticated()) {
			resultCode = UdpResultCode.tcpError;
			Logger.warn("udpLogin: oneLogin, tcp protocol not response");
			return;
		}
		// An empty key or address list means the TCP reply cannot be used, and it is reported as
		// tcpError as well.
		if (TextUtils.isEmpty(session.secretKey)
				|| CollectionUtils.isEmpty(session.addresses)) {
			resultCode = UdpResultCode.tcpError;
			Logger.warn("udpLogin: oneLogin, invalid tcp data");
			return;
		}
		Logger.info("udpLogin: data, secretKey: ***"
				+ ", addressList: " + JsonBuilder.toJson(session.addresses));
		serverInfo = null;
		boolean success = false;
		// Addresses are tried in list order, and a failed connect resets the client before the
		// next try. For example, if the first of two addresses fails, serverInfo ends as the
		// second.
		Iterator<UdpAddress> it = session.addresses.iterator();
		while (it.hasNext()) {
			UdpAddress item = it.next();
			checkCancelled("recycleUdpAddress");
			success = udpClient.connect(item.getHost(), item.getPort());
			if (success) {
				serverInfo = item;
				break;
			} else {
				udpClient.reset();
			}
		}
		if (!success) {
			resultCode = UdpResultCode.udpError;
			Logger.warn("udpLogin: oneLogin, udp connect fail");
			return;
		}
		Logger.info("udpLogin: success to connect to udpAddress: " + JsonBuilder.toJson(serverInfo));
		checkCancelled("afterRecycleUdp");
		// The net thread starts only once a connection exists, before the auth request that
		// depends on it.
		udp.getNetThread().onThreadStart();
		int userId = SDKCore.getInstance().getConfigStore().uid;
		checkCancelled("beforeUdpAuth");
		UdpAuthProtocol.startAuth(sessionId, session.secretKey, userId);
		// Second 15 s wait, for the UDP auth reply to mark the session logged in; a timeout is
		// udpError.
		b = waitUntil(15000, 100, new LoginCondition() {
			@Override
			public boolean check() {
				checkCancelled("waitUdp");
				return session.isLoggedIn();
			}
		});
		if (!b) {
			resultCode = UdpResultCode.udpError;
			Logger.warn("udpLogin: oneLogin, udp auth fail");
			return;
		}
		Logger.info("udpLogin: data, authRet: " + session.authRet
				+ ", myPublicAddress: " + JsonBuilder.toJson(session.publicAddress));
		int authRet = session.authRet;
		// Only authRet 0 counts as success; any other value drops the connection and reports
		// udpAuthError.
		switch (authRet) {
			case 0:
				resultCode = UdpResultCode.OK;
				break;
			default:
				udpClient.reset();
				resultCode = UdpResultCode.udpAuthError;
				Logger.warn("udpLogin: oneLogin, udp auth invalid ret");
				break;
		}
	}

	/**
	 * On OK, marks the service connected and starts the client check and packet logging; otherwise
	 * marks it not connected. In both cases an ErrorResponse with the code and its name goes out
	 * on the default EventBus.
	 */
	int onPostExecute() {
		UdpService udp = UdpService.getInstance();
		Logger.warn("udpLogin: onPostExecute, code: " + resultCode
				+ ", ok: " + (resultCode == UdpResultCode.OK));
		if (resultCode == UdpResultCode.OK) {
			udp.setState(UdpService.CONNECTED);
			udp.getTransport().postCheck();
			PacketLogger.getInstance().start();
		} else {
			udp.setState(UdpService.NONE_CONNECTION);
		}
		EventBus.getDefault().post(ErrorResponse.create(resultCode, UdpResultCode.resultName(resultCode)));
		return resultCode;
	}

	void onIdle() {

	}


	void cancel() {
		// The worker sees the flag at its next checkCancelled; the client is reset at once from
		// the calling thread.
		cancelled = true;
		UdpService.getInstance().getTransport().reset();
	}

	boolean isCancelled() {
		return cancelled;
	}

	private interface LoginCondition {
		boolean check();
	}

	/**
	 * Sleeps 50 ms per loop and checks the condition only after checkInterval has passed since the
	 * last check, so the first check comes no sooner than 100 ms in. Returns false on timeout or
	 * when the clock moves backwards.
	 */
	private boolean waitUntil(int maxWaitingMs, int checkInterval, LoginCondition condition) {
		boolean result = false;
		long now = System.currentTimeMillis();
		long start = now;
		long lastCheck = now;
		do {
			now = System.currentTimeMillis();
			if (now < start) {
				break;
			} else if (now - start >= maxWaitingMs) {
				break;
			} else if (now - lastCheck >= checkInterval) {
				if (condition != null && condition.check()) {
					result = true;
					break;
				}
				lastCheck = now;
			}
			SystemClock.sleep(50);
		} while (true);
		return result;
	}

	private static class CancelledException extends RuntimeException {
		private CancelledException(String pointName) {
			super("cancel in " + pointName);
		}
	}

	private void checkCancelled(String pointName) {
		if (isCancelled()) {
			// Client and session are cleared before throwing so that a cancelled attempt leaves no
			// half-built state; runLogin catches the exception.
			UdpService.getInstance().getTransport().reset();
			UdpService.getInstance().getSession().reset();
			throw new CancelledException(pointName);
		}
	}
}
