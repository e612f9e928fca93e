/*
 * Uploads a text log over command 0x930 with a flag byte of 1 and logs the server's reply. send
 * fills the shared handler and sends. The reply holds just a type byte and a return byte.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class ReportLogProtocol extends ProtocolHandler {

	private byte flag;
	private String text;

	public static void send(SDKCore client, String text) {
		ReportLogProtocol p = (ReportLogProtocol) client.getDataStore()
				.getProtocol(0x930);
		p.flag = 1;
		p.text = text;
		p.send();
	}

	public ReportLogProtocol(SDKCore client) {
		super(0x930, client);
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeByte(flag);
		writer.writeUtf8String(text);
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		// Java evaluates the concatenation left to right, so type is read before ret, matching
		// their order in the reply.
		String msg = "930 type =" + reader.readByte() + ",ret =" + reader.readByte();
		DebugStackLogger.info(msg);
	}

}
