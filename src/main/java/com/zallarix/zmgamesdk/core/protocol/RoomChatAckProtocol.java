/*
 * Handles the server's acknowledgement of a room chat message and reports it to the chat manager.
 * The sender uid is turned into a key with Account.makeKey(100, uid). A nonzero result reads a
 * description, shows it as a toast and reports failure with type 0, while a result of 0 reads the
 * message type and reports success.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class RoomChatAckProtocol extends ProtocolHandler {
	
	public RoomChatAckProtocol(SDKCore core) {
		super(2435, core);
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	/*0x0983*/
	@Override
	public void onResponse(PacketReader reader) {
		
		final int uid = reader.readInt();
		final int mumberId = reader.readInt();
		final int seq = reader.readInt();
		final byte result = reader.readByte();
		final String hk = Account.makeKey(100, uid);
		Logger.debug("NsGameRooChatAck hk=" + hk + ",result =" + result);
		if(result != 0){ //result错误操作
			String desc = reader.readUtf8String();
			client.showToast(desc);
			client.getChatManager().onChatAck(hk, seq,mumberId, 0, 0, false);
		}else{
			final int messageType = reader.readInt();
			client.getChatManager().onChatAck(hk, seq,mumberId, messageType, 0, true);
		}

	}
}
