/*
 * Asks the server whether a room passes an area check and reports a yes/no answer once. check()
 * puts the room id and callback on the single handler registered under 2445 and sends.
 * writeRequest sends that id, and onResponse matches the reply against it before calling the
 * stored callback.
 */
package com.zallarix.zmgamesdk.core.lobby.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.lobby.callback.IAreaCheckCallback;

public class LobbyAreaCheck extends ProtocolHandler {

	private int roomId = 0;
	private IAreaCheckCallback callback;
	
	/**
	 * Stores the room and the callback on the shared handler instance, then sends the request.
	 */
	public static void check(int roomId, IAreaCheckCallback callback) {
		// Every call reuses one instance. A second check before the first reply replaces roomId
		// and callback, so only the latest room's reply gets through.
		LobbyAreaCheck protocol = (LobbyAreaCheck) SDKCore.getInstance().getDataStore().getProtocol(2445);
		protocol.roomId = roomId;
		protocol.callback = callback;
		protocol.send();
	}

	public LobbyAreaCheck(SDKCore sdkCore) {
		super(2445, sdkCore);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(roomId);
		Logger.info("Protocol, lobbyInvite[0x98d], send, roomId: " + roomId);
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int roomId = reader.readInt();
		Logger.info("Protocol, lobbyInvite[0x98d], response, roomId: " + roomId);
		// Replies for any other room are dropped before the result byte is read.
		if(roomId != this.roomId)
			return;
		
		boolean isMatch = true;
		
		byte resultInt = reader.readByte();
		Logger.info("Protocol, lobbyInvite[0x98d], response,area: " + resultInt);
		// Only the value 1 counts as a match; 0, 2 or any other byte gives false.
		if(1!=resultInt)
			isMatch = false;

		if(null==callback)
			return;
		
		callback.onResponse(isMatch);
		// Clearing makes the callback fire once. A repeated reply for the same room still passes
		// the id check but stops here.
		callback=null;
	}

}
