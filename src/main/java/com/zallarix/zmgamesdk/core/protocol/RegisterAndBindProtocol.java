/*
 * Registers an account and password on command 0x15 and blocks the caller until the reply arrives
 * or the wait times out. registerAndBind sends and then waits up to 10 seconds. onResponse clears
 * the data store's wait-aborted flag and stores the result code and message in the client's config
 * store, where callers read them after the wait returns.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.ObjectCounter;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class RegisterAndBindProtocol extends ProtocolHandler {
	
	private String account = null;
	private String password = null;
	
	public RegisterAndBindProtocol(SDKCore client) {
		super(0x15, client);
	}
	
	public static boolean registerAndBind(SDKCore client, String account, String password) {
		RegisterAndBindProtocol p = (RegisterAndBindProtocol) client.getDataStore().getProtocol(0x15);
		p.account = account;
		p.password = password;
		p.send();
		// Returns waitForResponse's result for a 10000 ms wait; the server's result itself is in
		// the config store.
		return p.waitForResponse(10000L);
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		// Each request starts with a fresh id that ObjectCounter issues for this handler.
		writer.writeInt(ObjectCounter.nextId(this));
		writer.writeUtf8String(SDKConfig.getProjectIdString());
		writer.writeUtf8String(account);
		writer.writeUtf8String(password);
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		client.getDataStore().setWaitAborted(false);
		
		reader.readInt();
		// Unsigned 16-bit result, 0 to 65535. The message follows only when the result is nonzero,
		// so success leaves errorMsg empty.
		int result = reader.readUnsignedShort();
		String msg = "";
		if (result != 0) {
			msg = reader.readUtf8String();
		}
		
		client.getConfigStore().errorCode = result;
		client.getConfigStore().errorMsg = msg;
		
		Logger.info("CCProtocol, [registerAndBind]0x15, response, result: " + result + ", msg: " + msg);
	}

}
