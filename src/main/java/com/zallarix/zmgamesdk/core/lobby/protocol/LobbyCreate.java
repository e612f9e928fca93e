/*
 * Creates a room from a CreateRoomSetting and, on success, records it locally as the current lobby
 * with this client as creator and first member. create() stores the settings and callback on the
 * shared 2423 handler and sends. onResponse later reads those same stored settings to fill the
 * cache, because the reply carries only a result, a room id or an error text.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCreateCallback;
import com.zallarix.zmgamesdk.lobby.object.CreateRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;

public class LobbyCreate extends ProtocolHandler {

	public static void create(CreateRoomSetting roomSetting, ILobbyCreateCallback callback) {
		// A second create() before the first reply overwrites roomSetting and callback, so the
		// first reply is cached with the later settings.
		LobbyCreate ptl_create = (LobbyCreate) SDKCore.getInstance().getDataStore().getProtocol(2423);
		ptl_create.roomSetting = roomSetting;
		ptl_create.callback = callback;
		ptl_create.send();
	}

	public LobbyCreate(SDKCore sdkCore) {
		super(2423, sdkCore);
	}

	// member
	private CreateRoomSetting roomSetting = null;
	private ILobbyCreateCallback callback = null;

	@Override
	public boolean writeRequest(PacketWriter writer) {
		// Write order is name, type as one byte (only the low 8 bits survive the cast), max size
		// as a short, password, and the two game data objects as text. The password is masked in
		// the log below.
		writer.writeUtf8String(roomSetting.getRoomName());
		writer.writeByte((byte) (roomSetting.getRoomType()));
		writer.writeShort(roomSetting.getMaxNum());
		writer.writeUtf8String(roomSetting.getPassword());
		writer.writeUtf8String(roomSetting.getGameData().toString());

		writer.writeUtf8String(roomSetting.getMemberGameData().toString());

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomCreate", "opt", "send", 
				"roomName", roomSetting.getRoomName(), "roomType",
				roomSetting.getRoomType(), "maxNum", roomSetting.getMaxNum(), 
				"pwd", "***", "gameData", roomSetting.getGameData().toString(), 
				"memGameData", roomSetting.getMemberGameData().toString()).toString());

		Logger.info("Protocol, lobbyCreate[0x977], send, type: " + roomSetting.getRoomType());
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		// The id stays -1 on failure. The reply carries an id only when result is 0 and a
		// description only when result is 1. Any other result code reads nothing more, leaving
		// desc empty.
		int id = -1;
		byte result = reader.readByte();

		String desc = "";
		if (result == 0)
			id = reader.readInt();
		if (result == 1)
			desc = reader.readUtf8String();

		if (result == 0) {
			int uid = client.getConfigStore().uid;

			GameRoom game = RoomCache.getOrCreateRoom(id);
			game.setRoomName(roomSetting.getRoomName());
			game.setRoomType(roomSetting.getRoomType());
			game.setMaxNum(roomSetting.getMaxNum());
			game.setPassword(roomSetting.getPassword());
			game.setGameData(roomSetting.getGameData().toString());
			// The creation time is taken locally here, whereas LobbyInfo takes it from the packet.
			game.setCreateTime(TimeUtil.now());
			game.setCreateUid(uid);
			game.addLobbyMember(uid, roomSetting.getMemberGameData().toString());
		}

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomCreate", "opt", "response", 
				"result", (int) result, "roomId", id, "desc", desc).toString());

		Logger.info("Protocol, lobbyCreate[0x977], response, id: " + id + ", result: " + result + ", desc: " + desc);

		if (result == 0) {
			// This runs after the cache is filled and before the callback, so the callback sees
			// the room as current. onFail receives the raw result byte.
			LobbyDispatcher.getInstance().setCurrentLobby(id);
		}

		if (callback != null) {
			if (result == 0)
				callback.onSuccess(id);
			else
				callback.onFail(result, desc);
		}
	}

}
