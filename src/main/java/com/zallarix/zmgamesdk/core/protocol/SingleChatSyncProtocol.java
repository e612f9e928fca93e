/*
 * Receives synced one-to-one messages on command 0x411 and never sends a request. For sync type 1
 * it reads the same record layout as SingleChatProtocol's reply, minus its two trailing bytes, and
 * rebuilds the content as a JSON array. It passes a ChatMessage flagged as synced to the chat
 * helper, with the local uid as sender and the peer as receiver.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class SingleChatSyncProtocol extends ProtocolHandler {

	public SingleChatSyncProtocol(SDKCore client) {
		super(0x411, client);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		// Only type 1 is handled; other types are ignored without reading further.
		int synType = reader.readByte();
		if (synType == 1) {
			int fromId = reader.readInt();
			int fromSeq = reader.readInt();
			int toSeq = reader.readInt();
			String content = reader.readUtf8String();
			boolean isRead = reader.readByte() == 1;
			int seqNo = reader.readInt();
			// Read and discarded to move past the trailing 16-bit field.
			reader.readUnsignedShort();
			try {
				JSONArray ja = new JSONArray(content);
				String str = ja.toString();
				byte[] msg = str.getBytes("utf-8");
                // A uid of -1 means no user is set yet, so the message is logged and dropped.
                if (client.getConfigStore().uid == -1){
                	Logger.error("NsSingleChatSynchronised userId unInit");
                }else {
	 				ChatMessage msge = new ChatMessage();
					// The roles are reversed from SingleChatProtocol: here the local user is the
					// sender and fromId is the peer.
					msge.setFromId(String.valueOf(client.getConfigStore().uid));
					msge.setChatType(0);
					msge.setToId(String.valueOf(fromId));
					msge.setFromSeq(fromSeq);
					msge.setToSeq(toSeq);
					msge.setTimeStamp(seqNo);
					msge.setSeqNo(seqNo);
					msge.setUnread(!isRead);
					msge.setNeedAck(!isRead);
					msge.setSync(true);
					msge.setMsgType(2);
					msge.setContent(msg);
					client.getChatHelper().onMessageReceived(msge);
                }

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				// Bad JSON is printed and logged, and the message is dropped.
				e.printStackTrace();
				Logger.error("Catch Exception: " + e.getMessage());
			}
		}
	}

}
