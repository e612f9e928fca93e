/*
 * Requests a room list for the given count and search setting, and answers with the matched room
 * ids as LobbyData in an OK list response.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.lobby.protocol.RoomListProtocol;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyListCallback;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;
import com.zallarix.zmgamesdk.lobby.object.LobbyData;
import com.zallarix.zmgamesdk.lobby.object.SearchRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyListResponse;

import java.util.ArrayList;
import java.util.List;

public class RoomListTask extends TcpTask implements ILobbyListCallback {
	private int roomCount = 0;
	private SearchRoomSetting setting = null;
	
	public RoomListTask(int roomCount, SearchRoomSetting setting) {
		this.roomCount = roomCount;
		this.setting = setting;
	}
	
	@Override
	public boolean isSilent() {
		return true;
	}
	
	public LobbyListResponse buildResponse() {
		return new LobbyListResponse();
	}
	
	@Override
	public void doRun() {
		RoomListProtocol.requestRoomList(roomCount, setting, this);
	}

	@Override
	public void onMatch(List<GameRoom> rooms) {
		LobbyListResponse r = new LobbyListResponse();
		r.setSeq(getSeq());

		List<LobbyData> roomList = new ArrayList<LobbyData>();
		if (!CollectionUtils.isEmpty(rooms)) {
			for (GameRoom room : rooms) {
				// Only the room id is carried over; the other room fields stay on the GameRoom
				// objects.
				roomList.add(new LobbyData(room.getRoomId()));
			}
		}

		r.setRoomList(roomList);
		r.markAsOK();

		LobbyDispatcher.getInstance().pushResponse(r);
	}

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}
}
