/*
 * Leaves a room and reports an EXIT leave response, with or without a TCP connection.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyExit;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.UdpDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyLeaveCallback;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyLeaveResponse;

/**
 * Extends LobbyTask rather than TcpTask, so canRun always passes and a dropped connection never
 * turns leaving into a failure.
 */
public class LeaveRoomTask extends LobbyTask implements ILobbyLeaveCallback {
	private int roomId = 0;

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}

	public LeaveRoomTask(int roomId) {
		this.roomId = roomId;
	}

	@Override
	public boolean isSilent() {
		return true;
	}

	public LobbyLeaveResponse buildResponse() {
		LobbyLeaveResponse r = new LobbyLeaveResponse().setRoomId(roomId);
		r.setSeq(getSeq());

		return r;
	}

	@Override
	public void doRun() {
		// without a TCP connection the room is only left locally
		if (SDKCore.getInstance().getStateMachine().getState() != 3) {
			// Local room state is reset first. The OK response then goes through the same onExit
			// path as the server callback, using this task's own room id.
			resetLocalRoom();
			onExit(roomId, true, null);
		} else {
			LobbyExit.exit(roomId, this);
		}
	}

	private void resetLocalRoom() {
		UdpDispatcher.getInstance().showUdpInfo("内部退出房间");
		LobbyDispatcher.getInstance().notifyLobbyExit();
	}

	@Override
	public void onExit(int roomId, boolean ok, String err) {
		LobbyLeaveResponse r = buildResponse().setRoomId(roomId).setLeaveType(LobbyLeaveResponse.EXIT);
		if (ok) {
			r.markAsOK();
		} else {
			r.markAsFail(err);
		}

		LobbyDispatcher.getInstance().pushResponse(r);
	}

	@Override
	public void onKicked(int roomId, int uid, boolean ok, String err) {
	}
	
}
