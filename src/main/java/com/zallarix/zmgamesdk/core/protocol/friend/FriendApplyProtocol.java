/*
 * Handles command 0x453 in both directions. send() answers a received friend request with op 0 to
 * accept or 1 to refuse. Replies come in two kinds, chosen by a leading sub byte. Sub 1 is the
 * outcome of the user's own answer and is posted as a FriendResultEvent. Sub 2 is a new request
 * from someone else and is added to the request manager. Changes to the shared request list are
 * posted to the main thread rather than made on the reader's thread.
 */
package com.zallarix.zmgamesdk.core.protocol.friend;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.response.FriendResultEvent;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.model.FriendRequest;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 好友申请: 收到的申请和对申请的处理
 * 命令字 0x453: i32 seq, i32 uid, u8 op (0 同意, 1 拒绝), str message
 * 应答 u8 sub; 1: i32 seq, i32 uid, u8 op, u16 result, str message (处理结果);
 * 2: i32 uid, i32 time, str message (别人发来的申请)
 *
 * 应答事件类: {@link FriendResultEvent}
 */
public class FriendApplyProtocol extends ProtocolHandler {
	private int seq = 0;
	private int uid = 0;
	private int op = 0;
	private String message = "";

	public FriendApplyProtocol(SDKCore app) {
		super(0x0453, app);
	}

	public static void send(int seq, int uid, int op, String message) {
		FriendApplyProtocol ptl = (FriendApplyProtocol) SDKCore.getInstance().getDataStore().getProtocol(0x453);
		ptl.seq = seq;
		ptl.uid = uid;
		ptl.op = op;
		ptl.message = message == null ? "" : message;
		ptl.send();
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(seq);
		writer.writeInt(uid);
		// op is cast to a byte, so only its low 8 bits go on the wire.
		writer.writeByte((byte) op);
		writer.writeUtf8String(message);
		ToggleLogger.info(JsonBuilder.build("cmd", "NsFriendApply", "opt", "send", "uid", uid, "op", op).toString());
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int sub = reader.readByte();
		if (sub == 1) {
			int seq = reader.readInt();
			int uid = reader.readInt();
			int op = reader.readByte();
			int result = reader.readUnsignedShort();
			String message = reader.readUtf8String();
			ToggleLogger.info(JsonBuilder.build("cmd", "NsFriendApply", "opt", "response", "uid", uid, "result", result).toString());
			// If no request is found for this uid, nothing is marked and only the event is posted.
			final FriendRequest request = client.getDataHelper().getFriendRequestManager().getRequest(uid);
			// An answered request stays in the list, marked handled.
			if (result == 0 && request != null) {
				request.setHandled(true);
				request.setStatus(3);
				MainThread2.post(new Runnable() {
					@Override
					public void run() {
						request.save();
					}
				});
			}
			// Posted for every sub 1 reply, whether or not result is 0. It carries op so a
			// listener knows which answer the result belongs to.
			EventBus.getDefault().post(FriendResultEvent.create(op, uid, seq, result, message));
		} else if (sub == 2) {
			int uid = reader.readInt();
			int time = reader.readInt();
			String message = reader.readUtf8String();
			final FriendRequest request = new FriendRequest(uid, message);
			request.setTime(time);
			MainThread2.post(new Runnable() {
				@Override
				public void run() {
					client.getDataHelper().getFriendRequestManager().add(request);
				}
			});
		}
	}
}
