/*
 * Turns server-pushed results on command 0x402 into SDK error events and never sends a request.
 * The reply's integer code is mapped to an SDK code. The message is looked up through
 * ErrorMessages, with the server text passed along, and a TypedEvent is posted on the default
 * EventBus.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.greenrobot.eventbus.EventBus;

public class CCResultProtocol extends ProtocolHandler {

	public CCResultProtocol(SDKCore client) {
		super(0x402, client);
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		// Returning false means no request body is written; this command is receive-only.
		return false;
	}
	
	@Override
	public void onResponse(PacketReader reader) {
		int first_err = reader.readInt();
		String secondErr = reader.readUtf8String();
		Logger.warn("CCProtocol, 0x402, response, code: " + first_err + ", desc: " + secondErr);
		int code;
		// Server codes 1, 2 and 4 map to fixed SDK codes, and any other value, such as 0 or 3,
		// becomes 1000000. For example, a reply code of 2 posts an event with code 1000011.
		switch(first_err){
		case 0x1:
			code = 1000010;
			break;
		case 0x2:
			code = 1000011;
			break;
		case 0x4:
			code = 1000017;
			break;
			default:
				code = 1000000;
		}
		
		String prevMsg = ErrorMessages.getMessage(code, secondErr);
		TypedEvent evt = TypedEvent.createSecondary(code, prevMsg);
		EventBus.getDefault().post(evt);
	}
}
