package com.zallarix.zmgamesdk.lobby.event;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class LobbyMoveRequest extends SubSimpleEvent {
	private int fromSeat = 0;
	private int toSeat = 0;

	/**
	 * Both factories build the same event with both seats set; only the sub code differs, 4 for a
	 * move and 5 for a swap.
	 */
	public static LobbyMoveRequest moveRequest(int fromSeat, int toSeat) {
		return new LobbyMoveRequest(4, fromSeat, toSeat);
	}

	public static LobbyMoveRequest swapRequest(int fromSeat, int toSeat) {
		return new LobbyMoveRequest(5, fromSeat, toSeat);
	}

	private LobbyMoveRequest(int subCode, int fromSeat, int toSeat) {
		super(10021);
		setSubCode(subCode);

		this.fromSeat = fromSeat;
		this.toSeat = toSeat;
	}

	public int getFromSeat() {
		return fromSeat;
	}

	public int getToSeat() {
		return toSeat;
	}
}
