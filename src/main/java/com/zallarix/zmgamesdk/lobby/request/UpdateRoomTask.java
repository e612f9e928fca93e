/*
 * Pushes updated room info (not game info) to the server, only while TCP is up and only for the
 * room's creator.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.lobby.protocol.RoomUpdateInfoProtocol;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.NoResponse;

public class UpdateRoomTask extends TcpTask {
	private UpdateRoomSetting setting = null;

	public UpdateRoomTask(UpdateRoomSetting setting) {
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
		RoomUpdateInfoProtocol.updateRoomInfo(setting);
	}

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}
}
