/*
 * Receives the current user's profile on command 0x205 and never sends a request. It reads the id,
 * nickname, signature, sex, icon id and icon file. It updates the user model held by the data
 * helper, notifies listeners and saves the model to the user cache. Only the nickname and icon
 * reach the model; the other fields are just logged.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.misc.TimeCost;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class SelfInfoProtocol extends ProtocolHandler {
	
	public SelfInfoProtocol(SDKCore client) {
		super(0x205, client);
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		return false;
	}
	
	@Override
	public void onResponse(PacketReader reader) {
		String id = reader.readUtf8String();
		String nick = reader.readUtf8String();
		String sig = reader.readUtf8String();
		byte sex = reader.readByte();
		// Unsigned 16-bit icon id, 0 to 65535.
		int icon = reader.readUnsignedShort();
		String iconFile = reader.readUtf8String();

		UserInfo m = client.getDataHelper().getUserInfo();
		
		m.setNickname(nick);
		m.setIconId(icon);
		m.setIconFile(icon, iconFile);
		// Session info is reset to false, false and an empty string on each profile reply.
		m.setSessionInfo(false, false, "");
		m.notifyUpdated();
		client.getPayHelper().getUserCache().save(m);
		DebugStackLogger.info("NsSelfInfo 0x205 id="+id+",cost time = "+TimeCost.costOf(reader)+",Thread.currentThread().getId()="+Thread.currentThread().getId());
		DebugStackLogger.info("NsSelfInfo 0x205 nick="+nick+"_sig="+sig+", _sex = "+sex+", icon = "+icon);
	}
	
}
