package com.zallarix.zmgamesdk.lobby.event;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class LobbyRoomRequest extends SubSimpleEvent {
	private int roomId = 0;
	private int seatIndex = 0;
	private boolean ready = false;
	private int tag = 0;

	public static LobbyRoomRequest ofJoin(int roomId, int seat, boolean ready) {
		return new LobbyRoomRequest(1, roomId, seat, ready);
	}

	/**
	 * Only the create form sets tag, code and message; a join request keeps tag 0 and the base
	 * class's code and message.
	 */
	public static LobbyRoomRequest ofCreate(int tag, int code, String err, int roomId, int seat, boolean ready) {
		LobbyRoomRequest r = new LobbyRoomRequest(2, roomId, seat, ready);
		r.setCode(code);
		r.setMessage(err);
		r.tag = tag;
		return r;
	}

	private LobbyRoomRequest(int subCode, int roomId, int seat, boolean ready) {
		super(10020);
		setSubCode(subCode);

		this.roomId = roomId;
		this.seatIndex = seat;
		this.ready = ready;
	}

	public int getRoomId() {
		return this.roomId;
	}

	public int getSeatIndex() {
		return this.seatIndex;
	}

	public boolean isReady() {
		return this.ready;
	}

	public int getTag() {
		return this.tag;
	}
}
