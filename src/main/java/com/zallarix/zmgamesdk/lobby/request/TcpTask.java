package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;

public abstract class TcpTask <T extends BaseResponse> extends LobbyTask<T> {

	@Override
	public boolean canRun() {
		boolean goodToGo = true;

		// state 3 means the TCP connection is up
		if (SDKCore.getInstance().getStateMachine().getState() != 3) {
			goodToGo = false;
			// canRun returns false either way, so doRun never runs while the connection is down.
			if (requiresTcp()) {
				fail("tcp未连接");
			}
			Logger.warn("TcpRequest, fail to request due to tcpState.");
		}

		return goodToGo;
	}

	/**
	 * Whether a failed response is dispatched when the TCP connection is down.
	 */
	public boolean requiresTcp() {
		return true;
	}
}
