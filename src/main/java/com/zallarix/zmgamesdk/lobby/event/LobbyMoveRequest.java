package com.zallarix.zmgamesdk.lobby.event;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class LobbyMoveRequest extends SubSimpleEvent {
	private int roomId = 0;
	private int memberId = 0;

	/**
	 * Both factories build the same event with both ids set; only the sub code differs, 4 when the
	 * host goes to the background and 5 when it returns.
	 */
	public static LobbyMoveRequest hostBackground(int roomId, int memberId) {
		return new LobbyMoveRequest(4, roomId, memberId);
	}

	public static LobbyMoveRequest hostBackgroundReturn(int roomId, int memberId) {
		return new LobbyMoveRequest(5, roomId, memberId);
	}

	private LobbyMoveRequest(int subCode, int roomId, int memberId) {
		super(10021);
		setSubCode(subCode);

		this.roomId = roomId;
		this.memberId = memberId;
	}

	public int getRoomId() {
		return roomId;
	}

	public int getMemberId() {
		return memberId;
	}
}
