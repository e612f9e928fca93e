/*
 * Handles a notice that a room was dismissed. It reads the room id, shows a UDP info message,
 * signals a lobby exit, then reports the dismissal through DefaultCallback. It does not compare
 * the id with the current lobby and does not touch RoomCache.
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
import com.zallarix.zmgamesdk.lobby.UdpDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;

public class LobbyDismiss extends ProtocolHandler {

	public LobbyDismiss(SDKCore sdkCore) {
		super(2433, sdkCore);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int id = reader.readInt();

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomDismiss", "opt", "response", "roomId", id).toString());

		Logger.info("Protocol, lobbyDismiss[0x981], id: " + id);
		
		UdpDispatcher.getInstance().showUdpInfo("房间被解散");

		LobbyDispatcher.getInstance().notifyLobbyExit();

		DefaultCallback.onDismissLobby(id);
	}

}
