package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import java.nio.charset.StandardCharsets;

/**
 * Room chat (0x985): a message the user writes to the room it is in, answered by
 * RoomChatAckProtocol (0x983) with the room id and the message's seq; and each message another
 * member writes, relayed by the server. Request: i32 roomId, str content (the JSON array of spans),
 * i32 seq. Relay: i32 roomId, i32 fromUid, str content, i32 seqNo (the server time in seconds, also
 * the message's time, as for a friend's message).
 */
public class RoomChatProtocol extends ProtocolHandler {
	private int roomId;
	private String content;
	private int seq;

	public RoomChatProtocol(SDKCore client) {
		super(0x985, client);
	}

	public static void send(SDKCore client, ChatMessage message) {
		RoomChatProtocol p = (RoomChatProtocol) client.getDataStore().getProtocol(0x985);
		p.roomId = Integer.parseInt(message.getTargetId());
		p.content = new String(message.getData(), StandardCharsets.UTF_8);
		p.seq = message.getToSeq();
		p.send();
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(roomId);
		writer.writeUtf8String(content);
		writer.writeInt(seq);
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int room = reader.readInt();
		int fromId = reader.readInt();
		String text = reader.readUtf8String();
		int seqNo = reader.readInt();
		Logger.debug("RoomChatProtocol, room " + room + ", from " + fromId + ", seqNo " + seqNo);
		ChatMessage message = new ChatMessage();
		message.setFromId(String.valueOf(fromId));
		message.setToId(String.valueOf(room));
		message.setChatType(100);
		message.setTimeStamp(seqNo);
		message.setSeqNo(seqNo);
		message.setMsgType(2);
		message.setUnread(true);
		message.setContent(text.getBytes(StandardCharsets.UTF_8));
		client.getChatHelper().onMessageReceived(message);
	}
}
