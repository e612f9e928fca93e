/*
 * Handles a notice that a member left a room. It reads the room id, member id and kicker id, then
 * removes the member from the cached room. A kicker id of 0 is reported as a plain leave; any
 * other value is reported as a kick. If the kicked member is this client, the lobby exit is also
 * signalled.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.UdpDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;

public class LobbyDelMember extends ProtocolHandler {

	public LobbyDelMember(SDKCore sdkCore) {
		super(2432, sdkCore);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int id = reader.readInt();
		int memberId = reader.readInt();
		int kickerId = reader.readInt();

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomDelMember", "opt", "response", 
				"roomId", id, "memberId", memberId, "kickerId", kickerId).toString());

		Logger.info("Protocol, lobbyDelMember[0x980], id: " + id + ", " + kickerId
				+ " kick " + memberId);

		// getOrCreateRoom makes an empty entry if the room was not cached, so the removal never
		// hits null.
		GameRoom game = RoomCache.getOrCreateRoom(id);
		game.removeLobbyMember(memberId);
		if (kickerId == 0) {
			DefaultCallback.onMemberLeaveLobby(id, memberId);
		} else {
			int uid = SDKCore.getInstance().getConfigStore().uid;

			// Only the local uid from the config store triggers the UDP info message and
			// notifyLobbyExit. These run before onMemberKickedLobby.
			if (memberId == uid) {
				UdpDispatcher.getInstance().showUdpInfo("被移出房间");
				LobbyDispatcher.getInstance().notifyLobbyExit();
			}

			DefaultCallback.onMemberKickedLobby(id, memberId);
		}

	}

}
