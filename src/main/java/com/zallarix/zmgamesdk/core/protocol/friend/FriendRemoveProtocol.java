/*
 * Handles the server's push on command 0x455 saying friend uid removed the user. It never sends a
 * request. On each push it logs the uid, looks up that friend in the SDK's data and deletes it.
 */
package com.zallarix.zmgamesdk.core.protocol.friend;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

/**
 * 被好友删除的通知
 * 命令字 0x455 (推送): i32 uid
 */
public class FriendRemoveProtocol extends ProtocolHandler {

	public FriendRemoveProtocol(SDKCore app) {
		super(0x0455, app);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int uid = reader.readInt();
		ToggleLogger.info(JsonBuilder.build("cmd", "NsFriendRemove", "opt", "response", "uid", uid).toString());
		client.getDataHelper().getFriend(uid).delete();
	}
}
