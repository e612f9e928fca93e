package com.zallarix.zmgamesdk.lobby.block;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyInvite;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LobbyBlockList {
	/**
	 * Static, so the set is shared across the process and keeps its entries until clearBlocked is
	 * called.
	 */
	private static Set<Integer> blockedUids = new HashSet<Integer>();

	/**
	 * Records the uid and sends it an empty message in the current lobby.
	 * @param uid the member to record
	 * @return true if the TCP connection is up and a lobby is set
	 */
	public static boolean blockUid(int uid) {
		boolean succeeded = false;

		// state 3 means the TCP connection is up
		if (SDKCore.getInstance().getStateMachine().getState() == 3) {
			int bookingRoomId = LobbyDispatcher.getInstance().getLobbyId();
			if (bookingRoomId > 0) {
				List<Integer> receivers = new ArrayList<Integer>();
				receivers.add(uid);
				// The uid is recorded only on the path that also sends, so a call that returns
				// false leaves isBlocked unchanged.
				blockedUids.add(uid);
	
				LobbyInvite.inviteMembers(bookingRoomId, receivers, new JSONObject().toString());
				succeeded = true;
			}
		}

		return succeeded;
	}

	public static boolean isBlocked(int uid) {
		return blockedUids.contains(uid);
	}

	public static void clearBlocked() {
		blockedUids.clear();
	}
}
