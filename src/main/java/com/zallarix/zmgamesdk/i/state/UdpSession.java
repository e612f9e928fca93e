/*
 * Shared state of one UDP login: a session id, the key and server addresses received over TCP, the
 * auth result and the flags that UdpLoginTask polls from its worker thread. reset clears
 * everything except the session id, which changes only through getSessionId.
 */
package com.zallarix.zmgamesdk.i.state;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;

import java.util.List;
import java.util.Random;

public class UdpSession {
	private int sessionId = -1;
	private Random random = null;

	private boolean authenticated = false;

	public String secretKey = null;
	public List<UdpAddress> addresses = null;
	private boolean loggedIn = false;
	public int authRet = -1;
	public UdpAddress publicAddress = null;

	public synchronized void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public synchronized void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public UdpSession() {
	}

	public int getSessionId(boolean reGenerate) {
		// A new id is drawn when none is set (-1) or when asked. The generator is seeded once from
		// TimeUtil.getSeed() plus the uid, so later ids continue the same sequence. Ids lie
		// between 0 and Integer.MAX_VALUE - 1, and a drawn 0 is replaced on the next call.
		if (sessionId <= 0 || reGenerate) {
			if (random == null) {
				long X = TimeUtil.getSeed();
				long extra = SDKCore.getInstance().getConfigStore().uid;
				random = new Random(X + extra);
			}
			sessionId = random.nextInt(Integer.MAX_VALUE);
		}
		return sessionId;
	}

	public void reset() {
		setAuthenticated(false);
		secretKey = null;
		addresses = null;
		setLoggedIn(false);
		// Back to -1, the value that marks no auth reply yet.
		authRet = -1;
		publicAddress = null;
	}
}
