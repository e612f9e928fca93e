/*
 * Joins an existing lobby room over TCP, sending the room id, the password and the user's profile
 * data, and turns the enter callback into one response. The profile data is the nickname, the icon
 * id as text and the icon URL. These are added to the setting's member game data, which is then
 * sent as its toString form. Success yields an OK enter response with the room id the server
 * returned; failure yields a failed one carrying only the message.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.lobby.protocol.LobbyEnter;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyEnterCallback;
import com.zallarix.zmgamesdk.lobby.object.EnterRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyEnterResponse;

public class EnterRoomTask extends TcpTask implements ILobbyEnterCallback {
	private EnterRoomSetting setting = null;
	private int roomId = -1;
	
	public EnterRoomTask(EnterRoomSetting setting) {
		this.setting = setting;
	}
	
	@Override	
	public boolean isSilent() {
		return true;
	}
	
	public LobbyEnterResponse buildResponse() {
		LobbyEnterResponse r = new LobbyEnterResponse();
		r.setSeq(getSeq());

		return r;
	}

	@Override
	public void doRun() {
		UserInfo info = SDKCore.getInstance().getDataHelper().getUserInfo();
		setting.putMemberGameData("ZMGAccountSystemNickKey", info.getNickname());
		setting.putMemberGameData("ZMGAccountSystemIconIdKey", String.valueOf(info.getIconId()));
		setting.putMemberGameData("ZMGAccountSystemIconUrlKey", info.getIconUrl());

		StackLogger.info("upload room self info = " + setting.getMemberGameData().toString());

		LobbyEnter.enter(setting.getRoomId(), setting.getPassword(), setting.getMemberGameData().toString(), this);
	}
	
	@Override
	public void onTimeout() {
		super.onTimeout();
	}

	@Override
	public void onSuccess(int roomId) {
		onRoomEntered(roomId);
	}

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}

	private void onRoomEntered(int roomId) {
		// The room id comes from the callback, not from the setting, so the response reports the
		// room the server confirmed.
		LobbyEnterResponse r = buildResponse().setRoomId(roomId);
		succeed(r);
	}
	
	@Override
	public void onFail(int errCode, String err) {
		fail(err);
	}
}
