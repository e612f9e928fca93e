/*
 * Joins an existing room with a password and this client's custom game data. enter() stores the
 * request on the shared 2429 handler and sends it. On a successful reply, this client is added to
 * the cached room using the stored game data, since the reply returns only the id, a result code
 * and, on failure, a description.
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
import com.zallarix.zmgamesdk.lobby.callback.ILobbyEnterCallback;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;

public class LobbyEnter extends ProtocolHandler {

	public static void enter(int roomId, String password, String customGameData, ILobbyEnterCallback callback) {
		LobbyEnter ptl_enterRoom = (LobbyEnter) SDKCore.getInstance().getDataStore().getProtocol(2429);
		ptl_enterRoom.roomId = roomId;
		ptl_enterRoom.password = password;
		ptl_enterRoom.gameData = customGameData;
		ptl_enterRoom.callback = callback;
		ptl_enterRoom.send();
	}

	public LobbyEnter(SDKCore sdkCore) {
		super(2429, sdkCore);
	}

	// member
	private int roomId = 0;
	private String password = null;
	private String gameData = null;
	private ILobbyEnterCallback callback = null;

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(roomId);
		// Password and game data are written as given. The log masks the password but shows the
		// game data.
		writer.writeUtf8String(password);
		writer.writeUtf8String(gameData);

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomEnter", "opt", "send", 
			"roomId", roomId, "pwd", "***", "gameData", gameData).toString());

		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int id = reader.readInt();
		byte result = reader.readByte();
		// Result 0 is success; any other value is a failure code and is followed by a description
		// string.
		boolean isSuccess = (result == 0);

		String desc = null;
		if (!isSuccess)
			desc = reader.readUtf8String();

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomEnter", "opt", "response", 
			"roomId", id, "result", (int) result, "desc", desc).toString());

		Logger.info("Protocol, lobbyEnter[0x97d], response, roomId: " + id +
			", result: " + result + ", desc: " + desc);

		if (isSuccess) {
			GameRoom game = RoomCache.getOrCreateRoom(id);
			int uid = client.getConfigStore().uid;
			// gameData comes from the last enter() call. A second enter() before this reply would
			// change what is cached.
			game.addLobbyMember(uid, gameData);

			LobbyDispatcher.getInstance().setCurrentLobby(id);
		}

		if (callback != null) {
			if (isSuccess)
				callback.onSuccess(id);
			else
				callback.onFail(result, desc);
		}
	}

}
