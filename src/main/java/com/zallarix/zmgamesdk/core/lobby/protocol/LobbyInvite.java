/*
 * Sends room invitations and handles incoming ones. invite() sends mode 0 with no uid list, and
 * inviteMembers() sends mode 1 with the given uids; both store their arguments on the shared 2428
 * handler before sending. onResponse reads an invitation, updates the cached room's name, sizes
 * and game data, and opens a FriendInviteHintView page for the inviter and room.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.view.FriendInviteHintView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.core.page.PageFactory;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;

import java.util.List;

public class LobbyInvite extends ProtocolHandler {

	public static void invite(int roomId, String actionData) {
		LobbyInvite ptl_invite = (LobbyInvite) SDKCore.getInstance().getDataStore().getProtocol(2428);
		// uidList is left from any earlier inviteMembers() call, but mode 0 never writes it.
		ptl_invite.mode = 0;
		ptl_invite.roomId = roomId;
		ptl_invite.actionData = actionData;
		ptl_invite.send();
	}
	
	public static void inviteMembers(int roomId, List<Integer> uidList, String actionData) {
		LobbyInvite ptl_inviteMem = (LobbyInvite) SDKCore.getInstance().getDataStore().getProtocol(2428);
		ptl_inviteMem.mode = 1;
		ptl_inviteMem.roomId = roomId;
		ptl_inviteMem.uidList = uidList;
		ptl_inviteMem.actionData = actionData;
		ptl_inviteMem.send();
	}

	public LobbyInvite(SDKCore sdkCore) {
		super(2428, sdkCore);
	}

	// member
	private int mode = 0;
	private int roomId = 0;
	private List<Integer> uidList = null;
	private String actionData = null;

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(roomId);
		writer.writeByte((byte) mode);
		// For mode 1 the list size is written as a short, followed by one int per uid. For
		// example, uids [7, 9] add the count 2, then 7 and 9. Mode 0 goes straight to actionData.
		if (mode == 1) {
			int count = uidList.size();
			writer.writeShort(count);
			for (int i = 0; i < count; i++) {
				writer.writeInt(uidList.get(i));
			}
		}
		writer.writeUtf8String(actionData);

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomInvite", "opt", "send", 
			"subCmd", mode, "roomId", roomId, "actionData", actionData, 
			"uidList", JsonBuilder.fromList((mode == 1) ? uidList : null) ).toString());

		Logger.info("Protocol, lobbyInvite[0x97c], send, subCmd: " + mode + ", roomId: "+roomId);
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int inviteUid = reader.readInt();
		// memberData is read only to keep the packet position and to be logged; nothing else uses
		// it.
		String memberData = reader.readUtf8String();
		int id = reader.readInt();
		String roomName = reader.readUtf8String();
		int maxNum = reader.readUnsignedShort();
		int memNum = reader.readUnsignedShort();
		String gameData = reader.readUtf8String();

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomInvite", "opt", "response", 
			"inviteUid", inviteUid, "memberData", memberData, "roomId", id,
				"roomName", roomName, "maxNum", maxNum,
				"memNum", memNum, "gameData", gameData).toString());

		Logger.info("Protocol, lobbyInvite[0x97c], response, roomId: " + id + ", inviteUid: " + inviteUid);

		// Only name, max size, member count and game data are set here. Type, password and creator
		// keep whatever the cache already held.
		GameRoom game = RoomCache.getOrCreateRoom(id);
		game.setRoomName(roomName);
		game.setMaxNum(maxNum);
		game.setMemberNum(memNum);
		game.setGameData(gameData);

		FriendInviteHintView inviteView = FriendInviteHintView.newInstance(inviteUid, id);
		ZMGameSDK.defaultSDK().switchTo(PageFactory.create(inviteView));
	}

}
