/*
 * Handles a room information packet. It reads the full room description in a fixed field order,
 * overwrites the matching fields of the cached room (creating it if absent), then reports the
 * update through DefaultCallback with the room id.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.callback.DefaultCallback;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;

public class LobbyInfo extends ProtocolHandler {

	public LobbyInfo(SDKCore sdkCore) {
		super(2424, sdkCore);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int id = reader.readInt();
		GameRoom game = RoomCache.getOrCreateRoom(id);
		// These reads must follow the packet layout exactly: name, creator uid, creation time as
		// an int, type as a byte, max size as an unsigned short (0 to 65535), password, then game
		// data.
		game.setRoomName(reader.readUtf8String());
		game.setCreateUid(reader.readInt());
		game.setCreateTime(reader.readInt());
		game.setRoomType(reader.readByte());
		game.setMaxNum(reader.readUnsignedShort());
		game.setPassword(reader.readUtf8String());
		game.setGameData(reader.readUtf8String());

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomInfo", "opt", "response", 
		"roomData", game.toString() ).toString());

		Logger.info("Protocol, lobbyInfo[0x978], response, id: " + game.getRoomId());
		DefaultCallback.onUpdateLobbyData(game.getRoomId());
	}

}
