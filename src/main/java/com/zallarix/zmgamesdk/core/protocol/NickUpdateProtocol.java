/*
 * Requests a nickname change over command 0x4a1 and reports the server's verdict as a RetryEvent.
 * send stores a sequence number and nickname on the shared handler. writeRequest writes the
 * sequence number followed by a JSON body. onResponse reads the echoed sequence number, a result
 * byte and a reason string, so listeners can match each reply to its request.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.account.event.RetryEvent;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NickUpdateProtocol extends ProtocolHandler {

	private int seq = 0;
	private String nick = null;
	
	/**
	 * Takes the SDKCore singleton rather than a passed-in client.
	 */
	public static void send(int _seq, String _nick) {
		NickUpdateProtocol p = (NickUpdateProtocol) SDKCore.getInstance().getDataStore()
				.getProtocol(0x4a1);
		
		p.seq = _seq;
		p.nick = _nick;
		p.send();
	}
	
	public NickUpdateProtocol(SDKCore client) {
		super(0x4a1, client);
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(seq);
		
		// For example, nick "Ann" is written as {"nick":"Ann"}.
		JSONObject req = JsonBuilder.build("nick", nick);
		writer.writeUtf8String(req.toString());
		
		ToggleLogger.info(JsonBuilder.build("cmd",
				0x4a1, "opt", "send", "seq", seq, "data", req).toString());
		
		return true;
	}
	
	@Override
	public void onResponse(PacketReader reader) {
		int reqSeq = reader.readInt();
		int result = reader.readByte();
		String reason = reader.readUtf8String();
		
		ToggleLogger.info(JsonBuilder.build("cmd",
				0x4a1, "opt", "response", "seq", reqSeq, "result", result, "desc", reason).toString());
		// Any nonzero result becomes 1000015 and 0 stays 0. For example, result 3 posts errCode
		// 1000015 with the server's reason.
		int errCode = result != 0 ? 1000015 : 0;
		RetryEvent evt = RetryEvent.create(reqSeq, errCode, reason);
		EventBus.getDefault().post(evt);
	}
	
}
