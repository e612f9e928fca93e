/*
 * Sends one-to-one chat messages on sub-command 1 of command 0x410 and turns incoming ones into
 * ChatMessage objects for the chat helper. send decodes the message bytes as UTF-8 and stores
 * sender, receiver, text and sequence number on the shared handler before sending. An incoming
 * sub-1 reply is read field by field, and its content is reparsed as a JSON array and re-encoded.
 * The result goes to onMessageReceived with the local uid as receiver.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class SingleChatProtocol extends MultiSubProtocol {

	private int fromId = -1;
	private int toId = -1;
	private String content = "";
	private int msgType = -1;

	public static void send(SDKCore client, int toId, int fromId, ChatMessage msg) {
		SingleChatProtocol p = (SingleChatProtocol) client.getDataStore()
				.getProtocol(0x410);
		try {
			// Every Java platform supports UTF-8, so the catch below does not run in practice.
			p.content = new String(msg.getData(), "utf-8");
			p.fromId = fromId;
			p.toId = toId;
			// The last field carries the message's sequence number, which the ack (0x428) returns.
			p.msgType = msg.getToSeq();
			// Sub-index 1 selects the writeSub branch that writes the four fields.
			p.sendSub(1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public SingleChatProtocol(SDKCore client) {
		super(0x410, client);
	}

	@Override
	public boolean writeSub(int subIndex, PacketWriter writer) {
		switch (subIndex) {
		case 0x01:
			writer.writeInt(fromId);
			writer.writeInt(toId);
			writer.writeUtf8String(content);
			writer.writeInt(msgType);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		// The first byte names the sub-command. Only 1 is handled; other values are logged and
		// their bytes left unread.
		int subIndex = reader.readByte();
		DebugStackLogger.info("NsSingleChat subId="+subIndex);
		switch (subIndex) {
		case 0x01:
			int fromId = reader.readInt();
			int fromSeq = reader.readInt();
			int toSeq = reader.readInt();
			String content = reader.readUtf8String();
			boolean isRead = reader.readByte() == 1;
			int seqNo = reader.readInt();
			// Three trailing fields are read and discarded so the reader moves past this record.
			reader.readUnsignedShort();
			reader.readByte();
			reader.readByte();
			try {
				// Content must be a JSON array; anything else throws, and the message is dropped
				// after the trace is printed.
				JSONArray ja = new JSONArray(content);
				String str = ja.toString();
				byte[] msg = str.getBytes("utf-8");

				ChatMessage msge = new ChatMessage();
				msge.setFromId(String.valueOf(fromId));
				msge.setChatType(0);
				msge.setToId(String.valueOf(client.getConfigStore().uid));
				msge.setFromSeq(fromSeq);
				msge.setToSeq(toSeq);
				// The server's seqNo serves as the timestamp as well.
				msge.setTimeStamp(seqNo);
				msge.setSeqNo(seqNo);
				msge.setMsgType(2);
				// An unread message is marked as needing an ack; one already read is not.
				msge.setUnread(!isRead);
				msge.setNeedAck(!isRead);
				msge.setSync(false);
				msge.setContent(msg);

				client.getChatHelper().onMessageReceived(msge);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
	}
}
