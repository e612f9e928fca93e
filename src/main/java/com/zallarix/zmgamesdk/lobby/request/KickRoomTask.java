/*
 * Asks the server to remove one member from a room and reports the outcome as a KICK leave
 * response pushed to the lobby dispatcher.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyExit;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyLeaveCallback;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyLeaveResponse;

public class KickRoomTask extends TcpTask implements ILobbyLeaveCallback {
	private int roomId = 0;
	private int kickedUid = 0;

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}

	public KickRoomTask(int roomId, int kickedUid) {
		this.roomId = roomId;
		this.kickedUid = kickedUid;
	}

	@Override
	public boolean canRun() {
		return super.canRun() 
				&& SDKCore.getInstance().getConfigStore().uid != kickedUid;
	}

	@Override
	public boolean isSilent() {
		return true;
	}

	public LobbyLeaveResponse buildResponse() {
		LobbyLeaveResponse r = new LobbyLeaveResponse().setRoomId(roomId).setKickedUid(kickedUid);
		r.setSeq(getSeq());

		return r;
	}

	@Override
	public void doRun() {
		LobbyExit.kick(roomId, kickedUid, this);
	}

	@Override
	public void onExit(int roomId, boolean ok, String err) {
	}

	@Override
	public void onKicked(int roomId, int uid, boolean ok, String err) {
		// The room id and uid from the callback replace the constructor values. The seq comes from
		// buildResponse because the response is pushed directly rather than through dispatch.
		LobbyLeaveResponse r = buildResponse().setRoomId(roomId)
				.setKickedUid(uid)
				.setLeaveType(LobbyLeaveResponse.KICK);
		if (ok) {
			r.markAsOK();
		} else {
			r.markAsFail(err);
		}

		LobbyDispatcher.getInstance().pushResponse(r);
	}
}
