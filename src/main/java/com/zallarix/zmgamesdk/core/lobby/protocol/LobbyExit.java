/*
 * Leaves a room or kicks another member, both under command 2431 on one shared handler. exit()
 * uses subCmd 0 and kick() uses subCmd 1. Each stores its callback in a map keyed by that subCmd
 * and sends. The reply echoes the subCmd, which decides whose uid is removed from the cache,
 * whether this client's lobby exit is signalled, and which callback method runs. setExtData sets a
 * static string that is appended to every later request while it is non-null.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.SimpleHashMap;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.i.state.MessageStore;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.UdpDispatcher;
import com.zallarix.zmgamesdk.lobby.callback.ILobbyLeaveCallback;
import com.zallarix.zmgamesdk.lobby.object.GameRoom;

public class LobbyExit extends ProtocolHandler {

	/**
	 * 设置离开房间时附带的扩展数据
	 * 
	 * @param extdata 扩展数据
	 */
	public static void setExtData(String extdata) {
		// Being static, extData is shared by exit and kick requests alike until it is set again.
		extData = extdata;
	}

	/**
	 * 主动退出房间
	 * 
	 * @param roomId 离开的房间id
	 * @param callback ILobbyLeaveCallback.onExit
	 */
	public static void exit(int roomId, ILobbyLeaveCallback callback) {
		LobbyExit ptl_removeSelf = (LobbyExit) SDKCore.getInstance().getDataStore().getProtocol(
				2431);
		ptl_removeSelf.subCmd = 0;
		ptl_removeSelf.roomId = roomId;
		// A later call with the same subCmd replaces the earlier callback in the map.
		ptl_removeSelf.callbacks.put(ptl_removeSelf.subCmd, callback);
		ptl_removeSelf.send();
	}

	/**
	 * 踢除房间玩家
	 * 
	 * @param roomId 要踢除的玩家所在的房间id
	 * @param kickedUid 要踢除的玩家id
	 * @param callback ILobbyLeaveCallback.onKicked
	 */
	public static void kick(int roomId, int kickedUid, ILobbyLeaveCallback callback) {
		LobbyExit ptl_removeOthers = (LobbyExit) SDKCore.getInstance().getDataStore().getProtocol(
				2431);
		ptl_removeOthers.subCmd = 1;
		ptl_removeOthers.roomId = roomId;
		// kickedUid is only written for subCmd 1, so it can stay set after a kick without
		// affecting a later exit.
		ptl_removeOthers.kickedUid = kickedUid;
		ptl_removeOthers.callbacks.put(ptl_removeOthers.subCmd, callback);
		ptl_removeOthers.send();
	}

	public LobbyExit(SDKCore sdkCore) {
		super(2431, sdkCore);
	}

	// member
	private static String extData = null;
	private int roomId = 0;
	private int subCmd = 0;
	private int kickedUid = 0;
	private SimpleHashMap<ILobbyLeaveCallback> callbacks = new SimpleHashMap<ILobbyLeaveCallback>();

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(roomId);
		writer.writeByte((byte) subCmd);
		// The uid slot is always present, holding 0 for an exit, so the field layout up to here is
		// fixed.
		if (subCmd == 1)
			writer.writeInt(kickedUid);
		else
			writer.writeInt(0);

		// This runs during packet writing for every exit or kick request, before any reply
		// arrives.
		MessageStore.getInstance().prepareExit();

		// The trailing string is omitted when extData is null, so the packet is shorter in that
		// case.
		if (extData != null)
			writer.writeUtf8String(extData);

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomExit", "opt", "send", 
			"roomId", roomId, "subCmd", subCmd, "kickedUid", kickedUid, "ext", extData).toString());

		Logger.info("Protocol, lobbyExit[0x97f], send, subCmd: " + subCmd + ", roomId: " + roomId
				+ ", kickedId: " + kickedUid);

		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int id = reader.readInt();
		byte subCmd = reader.readByte();

		int cid = 0;
		// For a kick, the reply names the removed uid. For an exit, it is this client's own uid
		// from the config store.
		if (subCmd == 1)
			cid = reader.readInt();
		else
			cid = client.getConfigStore().uid;

		byte ret = reader.readByte();
		boolean isSuccess = (ret == 0);

		String desc = null;
		if (!isSuccess)
			desc = reader.readUtf8String();

		ToggleLogger.info(JsonBuilder.build("cmd", "NsGameRoomExit", "opt", "response", 
			"roomId", id, "subCmd", (int) subCmd, "kickedUid", cid, "result", (int) ret, "desc", desc).toString());

		Logger.info("Protocol, lobbyExit[0x97f], response, subCmd: " + subCmd + ", roomId: "
				+ id + ", kickedId: " + cid + ", result: " + ret + ", desc: " + desc);

		// For an exit reply with ret 10, isSuccess becomes true, the member is removed and the
		// lobby exit is signalled. Because ret was not 0, desc was already read, so onExit
		// receives true together with a non-null desc. For a kick, ret 10 stays a failure.
		if (subCmd == 0 && ret == 10) {
			isSuccess = true;
		}

		if (isSuccess) {
			GameRoom game = RoomCache.getOrCreateRoom(id);
			game.removeLobbyMember(cid);
		}

		// Uses the reply's subCmd. A kick that removes this
		// client counts as leaving.
		if (isSuccess
				&& (subCmd == 0 || (subCmd == 1 && cid == client.getConfigStore().uid))) {

			String tag = subCmd == 0 ? "主动离开房间" : "被踢";
			UdpDispatcher.getInstance().showUdpInfo(tag);

			LobbyDispatcher.getInstance().notifyLobbyExit();
		}

		// The callback is looked up and chosen by the reply's subCmd; entries
		// stay in the map after use.
		ILobbyLeaveCallback callback = callbacks.get((int) subCmd);
		if (callback != null) {
			if (subCmd == 0) {
				callback.onExit(id, isSuccess, desc);
			} else if (subCmd == 1) {
				callback.onKicked(id, cid, isSuccess, desc);
			}
		}
	}

}
