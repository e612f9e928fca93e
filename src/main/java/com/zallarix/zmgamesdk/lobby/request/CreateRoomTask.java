/*
 * Creates a lobby room over TCP after adding the signed-in user's nickname, icon id and icon URL
 * to the setting's member game data. The task is its own create callback. On success it sends a
 * create response and then an OK enter response for the same room. On failure it sends a failed
 * create response carrying only the error text. While TCP is down, the parent's canRun sends a
 * failure instead of running.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyCreate;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyCreateCallback;
import com.zallarix.zmgamesdk.lobby.object.CreateRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyCreateResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyEnterResponse;

public class CreateRoomTask extends TcpTask implements ILobbyCreateCallback {
	private CreateRoomSetting setting = null;
	private int roomId = -1;
	
	public CreateRoomTask(CreateRoomSetting setting) {
		this.setting = setting;
	}
	
	@Override
	public boolean isSilent() {
		return true;
	}
	
	/**
	 * Failure and timeout responses built through createResponse also come from here, so they
	 * carry this task's sequence number as well.
	 */
	public LobbyCreateResponse buildResponse() {
		LobbyCreateResponse r = new LobbyCreateResponse();
		r.setSeq(getSeq());

		return r;
	}

	@Override
	public void doRun() {
		UserInfo info = SDKCore.getInstance().getDataHelper().getUserInfo();
		setting.putMemberGameData("ZMGAccountSystemNickKey", info.getNickname());
		// The icon id is stored as text, so all three entries are strings.
		setting.putMemberGameData("ZMGAccountSystemIconIdKey", String.valueOf(info.getIconId()));
		setting.putMemberGameData("ZMGAccountSystemIconUrlKey", info.getIconUrl());

		StackLogger.info("upload room self info = " + setting.getMemberGameData().toString());

		LobbyCreate.create(setting, this);
	}
	
	@Override
	public void onTimeout() {
		super.onTimeout();
	}

	@Override
	public void onSuccess(int roomId) {
		onRoomCreated(roomId);
	}

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}

	private void onRoomCreated(int lobbyId) {
		// The create response goes out before the enter response, so listeners see the room
		// created before the creator is reported inside it. dispatch stamps both with this task's
		// seq.
		LobbyCreateResponse r = buildResponse().setRoomId(lobbyId);
		succeed(r);

		LobbyEnterResponse enter = new LobbyEnterResponse();
		enter.setRoomId(lobbyId);
		enter.markAsOK();
		dispatch(enter);
	}
	
	@Override
	public void onFail(int errCode, String err) {
		// The numeric error code is dropped; only the message reaches the response.
		fail(err);
	}
}
