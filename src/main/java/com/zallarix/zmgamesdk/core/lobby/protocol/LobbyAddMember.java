/*
 * Handles a room notice that a member joined. It reads the room id and a JSON array text, takes
 * the uid from index 0 and the member's custom game data from index 1, and adds that member to the
 * cached room. It then tells DefaultCallback and the room monitor, in that order.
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

import org.json.JSONArray;

public class LobbyAddMember extends ProtocolHandler {

	public LobbyAddMember(SDKCore sdkCore) {
		super(2430, sdkCore);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		// No static sender exists and nothing is written; this handler only reads incoming
		// packets.
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int roomId = reader.readInt();
		String new_member_info = reader.readUtf8String();
		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomAddMember", "opt", "response", 
			"roomId", roomId, "memberInfo", new_member_info).toString());

		try {
			// For example, "[1001,\"lvl5\"]" gives uid 1001 and customGameData "lvl5". Text that
			// is not an array, a short array or a non-string second entry throws, and every step
			// below is skipped.
			JSONArray json_array = new JSONArray(new_member_info);

			int uid = json_array.getInt(0);
			Logger.info("Protocol, lobbyAddMember[0x97e], response, roomId: " + roomId + ", uid: " + uid);
			
			String customGameData = json_array.getString(1);

			// The room entry is created if absent, and the member is stored before either listener
			// runs.
			GameRoom room = RoomCache.getOrCreateRoom(roomId);
			room.addLobbyMember(uid, customGameData);
			DefaultCallback.onMemberEnterLobby(roomId, uid);

			SDKCore.getInstance().getRoomMonitor().onMemberEnter(uid, customGameData);
		} catch (Exception e) {
			// 出错时忽略该条成员数据
		}

	}

}
