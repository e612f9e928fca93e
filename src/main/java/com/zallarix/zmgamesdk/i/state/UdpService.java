/*
 * Owns the UDP session, client and net thread as a lazily created singleton, and keeps a UDP login
 * alive while enabled. enable turns on the net thread, starts a login when not connected and arms
 * a 5 s timer whose run retries the login until the state is CONNECTED. Account callback 1 cancels
 * any login, disconnects and draws a new session id. Callback 4 draws a new id and logs in again.
 * Both callbacks act only while enabled. The state field is written by UdpLoginTask.onPostExecute
 * through setState.
 */
package com.zallarix.zmgamesdk.i.state;

import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.NetThread;
import com.zallarix.zmgamesdk.core.net.UdpClient;
import com.zallarix.zmgamesdk.core.net.VoiceProtocolHandler;
import com.zallarix.zmgamesdk.core.protocol2.HeartBeatProtocol;
import com.zallarix.zmgamesdk.core.protocol2.TimedProtocol;
import com.zallarix.zmgamesdk.core.protocol2.UdpAuthProtocol;
import com.zallarix.zmgamesdk.core.protocol2.UdpDataProtocol;

public class UdpService implements AccountCallbackCenter.TypeCallback, Runnable {
	/**
	 * Created on the first getInstance call, which therefore also registers the account callbacks
	 * and protocols.
	 */
	private static UdpService instance = null;

	private boolean enabled = false;
	private UdpSession session = null;
	private int state = NONE_CONNECTION;
	private NetThread netThread = null;
	private UdpClient transport = null;


	public static UdpService getInstance() {
		if (instance == null) {
			instance = new UdpService();
		}
		return instance;
	}

	/**
	 * Registers for account callbacks 1 (logout) and 4 (login finished) and queues the three
	 * protocols on the client. The net thread stays disabled until enable().
	 */
	private UdpService() {
		session = new UdpSession();
		transport = new UdpClient(this);
		netThread = new NetThread(SDKCore.getInstance().getNetStateMonitor(), transport);
		netThread.setLoopInterval(10);
		netThread.setEnabled(false);
		AccountCallbackCenter.addCallback(1, this);
		AccountCallbackCenter.addCallback(4, this);
		registerTasks();
	}

	private void registerTasks() {
		addTask(new UdpAuthProtocol(this));
		addTask(new HeartBeatProtocol(this));
		addTask(new UdpDataProtocol(this));
	}

	private void addTask(TimedProtocol task) {
		transport.registerProtocol(task);
	}

	public UdpSession getSession() {
		return session;
	}

	public NetThread getNetThread() {
		return netThread;
	}

	public VoiceProtocolHandler getCmdQueue() {
		return transport.getCmdQueue();
	}

	public UdpClient getTransport() {
		return transport;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void reLogin() {
		Logger.info("udpService, reLogin.");
		UdpLoginHandler.startLogin();
	}

	public String getStateInfo() {
		return enabled ? PacketLogger.getInstance().toString() : null;
	}

	public void enable() {
		Logger.info("udpService, enable, oriEnableFlag: " + enabled + ", curState: " + state);
		enabled = true;
		netThread.setEnabled(true);
		if (state != CONNECTED) {
			reLogin();
		}
		// The scheduled flag keeps repeated enable calls from stacking timers; run clears it once
		// it finds the service disabled.
		if (!scheduled) {
			scheduled = true;
			MainThread2.postDelayed(5000, this);
		}
	}

	/**
	 * On leaving the lobby or going offline: the logout teardown (account callback 1), then the
	 * retry timer ends at its next run and the net thread idles.
	 */
	public void onDisable() {
		Logger.info("udpService, disable, oriEnableFlag: " + enabled + ", curState: " + state);
		// Teardown has to run before enabled is cleared, because the case-1 branch acts only while
		// enabled.
		onGoing(1);
		enabled = false;
		netThread.setEnabled(false);
	}

	//----------- keepAlive logic -----------//

	/**
	 * 是否已经初始化循环计时器.
	 */
	private boolean scheduled = false;
	private int keepAliveCount = 0;

	public void sendKeepAlive() {
		int uid = SDKCore.getInstance().getConfigStore().uid;
		keepAliveCount++;
		// Ten bytes, each set to 1, sent reliably to the local user's own uid.
		byte[] body = new byte[10];
		for (int i = 0; i < 10; i++) {
			body[i] = 1;
		}
		UdpDataProtocol.sendReliable(uid, body);
	}

	@Override
	public void onGoing(int what) {
		switch (what) {
			case 1:
				if (enabled) {
					UdpLoginHandler.cancelLogin();
					if (transport != null) {
						transport.disconnect();
					}
					if (netThread != null) {
						netThread.stop();
					}
					session.reset();
					PacketLogger.getInstance().stop();
					// A fresh session id is drawn so the next login does not reuse the previous
					// one.
					UdpService.getInstance().getSession().getSessionId(true);
				}
				break;
			case 4:
				if (enabled) {
					UdpService.getInstance().getSession().getSessionId(true);
					reLogin();
				}
				break;
		}
	}

	@Override
	public void run() {
		// Reschedules itself every 5 s while enabled. The timer ends once a run finds enabled
		// false, and the next enable() starts it again.
		if(enabled) {
			if (state != CONNECTED) {
				Logger.info("UdpService, timerCheck, reLogin.");
				reLogin();
			}
			MainThread2.postDelayed(5000, this);
		} else {
			scheduled = false;
		}
	}

	/**
	 * CONNECTED (2) is the only value that stops the timer from starting a relogin;
	 * NONE_CONNECTION (0) is both the starting state and the state after a failure.
	 */
	public static final int CONNECTED = 2;

	static final int NONE_CONNECTION = 0;
}
