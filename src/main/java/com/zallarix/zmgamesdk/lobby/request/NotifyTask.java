/*
 * Sends a message over TCP, either to a whole room or to one member of it, with no reply expected.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyInvite;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.NoResponse;

import java.util.ArrayList;
import java.util.List;

public class NotifyTask extends TcpTask {
	private boolean toRoom = false;
	private int roomId = 0;
	private int uid = 0;
	private String message = null;

	public NotifyTask(int roomId, int uid, String message) {
		this.roomId = roomId;
		this.uid = uid;
		this.message = message;
		this.toRoom = false;
	}

	/**
	 * Room-wide form; uid stays 0 and is not used.
	 */
	public NotifyTask(int roomId, String message) {
		this.roomId = roomId;
		this.message = message;
		this.toRoom = true;
	}

	public NoResponse buildResponse() {
		return new NoResponse();
	}

	@Override
	public void doRun() {
		if (toRoom) {
			LobbyInvite.invite(roomId, message);
		} else {
			List<Integer> uids = new ArrayList<Integer>();
			uids.add(uid);
			LobbyInvite.inviteMembers(roomId, uids, message);
		}
	}

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}
}
