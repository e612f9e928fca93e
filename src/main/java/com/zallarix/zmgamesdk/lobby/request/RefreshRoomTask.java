/*
 * Pushes updated room game info to the server, only for the room's creator and only while TCP is
 * up.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.lobby.protocol.RoomUpdateInfoProtocol;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.NoResponse;

public class RefreshRoomTask extends TcpTask {
	private UpdateRoomSetting setting = null;

	public RefreshRoomTask(UpdateRoomSetting setting) {
		this.setting = setting;
	}
	
	@Override
	public boolean canRun() {
		boolean okToGo = super.canRun();

		if (okToGo) {
			okToGo = LobbyDispatcher.getInstance().isLobbyCreator(setting.getRoomId());
		}

		return okToGo;
	}

	public NoResponse buildResponse() {
		return new NoResponse();
	}

	@Override
	public void doRun() {
		RoomUpdateInfoProtocol.updateRoomGameInfo(setting);
	}

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}
}
