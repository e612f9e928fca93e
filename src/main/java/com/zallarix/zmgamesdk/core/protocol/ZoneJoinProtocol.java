/*
 * Sends a join request on command 0x426 built from a status key, a level and a count, and hands
 * the reply's code to Account.handleCode. send parses the key with Account.parseKey, converts its
 * status to a type byte and its text to the zone id, and then sends. The reply's other fields are
 * read and discarded.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.misc.StatusInfo;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class ZoneJoinProtocol extends ProtocolHandler {

	private byte type;
	private int zoneId;
	private int level;
	private int count;
	
	public static void send(SDKCore client, String status, int level, int count) {
		StatusInfo info = Account.parseKey(status);
		
		ZoneJoinProtocol p = (ZoneJoinProtocol) client.getDataStore().getProtocol(0x426);
		p.type = Account.toTargetType(info.status);
		// statusText must be a decimal integer; otherwise parseInt throws NumberFormatException
		// out of send before anything is sent.
		p.zoneId = Integer.parseInt(info.statusText);
		p.level = level;
		p.count = count;
		p.send();
	}
	
	public ZoneJoinProtocol(SDKCore client) {
		super(0x426, client);
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeByte(type);
		writer.writeInt(zoneId);
		writer.writeInt(level);
		writer.writeInt(count);
		return true;
	}
	
	@Override
	public void onResponse(PacketReader reader) {
		byte code = reader.readByte();
		// These three fields are read only to move the reader past them.
		reader.readIntAsString();
		reader.readInt();
		reader.readInt();
		Account.handleCode(code);
	}
	
}
