/*
 * Event carrying a room id, member id and host flag under event code 10020; it can only be built
 * through the two factories, which choose sub code 1 for a lost member and 2 for a reconnect.
 */
package com.zallarix.zmgamesdk.lobby.event;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class LobbyRoomRequest extends SubSimpleEvent {
	private int roomId = 0;
	private int memberId = 0;
	private boolean host = false;
	private int result = 0;

	public static LobbyRoomRequest ofMemberLost(int roomId, int memberId, boolean isHost) {
		return new LobbyRoomRequest(1, roomId, memberId, isHost);
	}

	/**
	 * Only the reconnect form sets result, code and message; a member-lost event keeps result 0
	 * and the base class's code and message.
	 */
	public static LobbyRoomRequest ofMemberReconnect(int result, int code, String message, int roomId, int memberId, boolean isHost) {
		// These fields are set after construction because the private constructor takes only the
		// shared ids and the host flag.
		LobbyRoomRequest r = new LobbyRoomRequest(2, roomId, memberId, isHost);
		r.setCode(code);
		r.setMessage(message);
		r.result = result;
		return r;
	}

	/**
	 * The base class receives event code 10020 before the sub code is applied, so every instance
	 * carries both.
	 */
	private LobbyRoomRequest(int subCode, int roomId, int memberId, boolean isHost) {
		super(10020);
		setSubCode(subCode);

		this.roomId = roomId;
		this.memberId = memberId;
		this.host = isHost;
	}

	public int getRoomId() {
		return this.roomId;
	}

	public int getMemberId() {
		return this.memberId;
	}

	public boolean isHost() {
		return this.host;
	}

	public int getResult() {
		return this.result;
	}
}
