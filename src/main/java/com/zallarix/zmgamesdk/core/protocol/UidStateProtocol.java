/*
 * Receives a user's online state on command 0x404 and never sends a request. It sets the state on
 * that friend. A nonzero state also reads device fields into the friend's error code and type,
 * while a zero state resets them to 0 and -1. Listeners are notified either way.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class UidStateProtocol extends ProtocolHandler {

	public UidStateProtocol(SDKCore client) {
		super(0x404, client);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}

	@Override
	public void onResponse(PacketReader reader) {
		int uid = reader.readInt();
		byte onlineState = reader.readByte();
		Logger.debug("0x404, response, uid: " + uid + ", state: " + onlineState);
		FriendInfo m = client.getDataHelper().getFriend(uid);
		m.setState(onlineState);
		if (onlineState != 0) {
			// These fields are present only when the state is nonzero. One leading byte and the
			// trailing string are skipped.
			reader.readByte();
			int devcode = reader.readUnsignedShort();
			int devtype = reader.readByte();
			reader.readUtf8String();
			m.setErrorCode(devcode);
			m.setErrorType(devtype);
		} else {
			m.setErrorCode(0);
			m.setErrorType(-1);
		}
		m.notifyUpdated();
	}

}
