/*
 * Sends a friend request to user uid over command 0x452 and turns each reply into a
 * FriendStatusEvent posted on the default EventBus. The caller chooses seq. The reply carries a
 * seq that goes into the event, so a listener can match the event to the seq it sent. Each send
 * and each reply is also logged as a small JSON line through ToggleLogger.
 */
package com.zallarix.zmgamesdk.core.protocol.friend;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.response.FriendStatusEvent;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请添加好友
 * 命令字 0x452: i32 seq, i32 uid, str message; 应答 i32 seq, u16 result, str message
 *
 * 应答事件类: {@link FriendStatusEvent}
 */
public class FriendAddProtocol extends ProtocolHandler {
	private int seq = 0;
	private int uid = 0;
	private String message = "";

	public FriendAddProtocol(SDKCore app) {
		super(0x0452, app);
	}

	public static void send(int seq, int uid, String message) {
		FriendAddProtocol ptl = (FriendAddProtocol) SDKCore.getInstance().getDataStore().getProtocol(0x452);
		ptl.seq = seq;
		ptl.uid = uid;
		// A null message is sent as an empty string, so writeUtf8String always has text to write.
		ptl.message = message == null ? "" : message;
		ptl.send();
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(seq);
		writer.writeInt(uid);
		writer.writeUtf8String(message);
		ToggleLogger.info(JsonBuilder.build("cmd", "NsFriendAdd", "opt", "send", "seq", seq, "uid", uid).toString());
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int seq = reader.readInt();
		// The result is read as an unsigned 16-bit value, 0 to 65535.
		int result = reader.readUnsignedShort();
		String message = reader.readUtf8String();
		ToggleLogger.info(JsonBuilder.build("cmd", "NsFriendAdd", "opt", "response", "seq", seq, "result", result).toString());
		EventBus.getDefault().post(FriendStatusEvent.create(seq, result, message));
	}
}
