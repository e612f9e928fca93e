/*
 * Uploads identity details over command 0x28 and reports the outcome through a one-shot callback.
 * send stores the fields and the callback on the shared handler. writeRequest writes an int, the
 * name, the ID number, the phone and the id type as one byte. On reply, result 0 with state 0 or 1
 * stores the state in RealNameController and calls onSuccess. Any other state, or a nonzero
 * result, calls onFail; a nonzero result also passes the server's message.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.account.controller.RealNameController;
import com.zallarix.zmgamesdk.achievement.callback.SetAchieveCallback;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 上传实名信息
 */
public class RealNameProtocol extends ProtocolHandler {

	private int userId;
	private String realName;
	private String idCard;
	private String phone;
	private int idType;
	/**
	 * Cleared after the first reply is handled, so a later reply without a new send reaches no
	 * callback.
	 */
	private SetAchieveCallback callback;
	
	public RealNameProtocol(SDKCore client) {
		super(0x28, client);
	}
	
	public static void send(String realName, String idCard, String phone, int idType, SetAchieveCallback callback) {
		SDKCore core = SDKCore.getInstance();
		RealNameProtocol send = (RealNameProtocol) core.getDataStore().getProtocol(0x28);
		send.realName = realName;
		send.idCard = idCard;
		send.phone = phone;
		send.idType = idType;
		send.callback = callback;
		send.send();
	}
	
	@Override
	public boolean writeRequest(PacketWriter writer) {
		writer.writeInt(userId);
		writer.writeUtf8String(realName);
		writer.writeUtf8String(idCard);
		writer.writeUtf8String(phone);
		// Only the low 8 bits of idType are sent; for example, 257 goes out as 1.
		writer.writeByte((byte) idType);
		return true;
	}
	
	@Override
	public void onResponse(PacketReader reader) {
		// The leading int of the reply is skipped.
		reader.readInt();
		byte result = reader.readByte();
		Logger.debug("NsSetRealName receive result: " + result);
		// With no callback set, the reply's remaining fields are left unread.
		if(callback!=null){
			if(result == 0){
				byte state = reader.readByte();
				Logger.debug("NsSetRealName receive state: " + state);
				if(state == 1 || state == 0){
					RealNameController.state = state;
					callback.onSuccess(null);
				}else{
					// Reached with result 0, so the failure carries code 0 and no message.
					callback.onFail(result, null);	
				}
			}else{
				String message = reader.readUtf8String();
				Logger.debug("NsSetRealName receive desc: " + message);
				callback.onFail(result, message);
			}
			callback = null;
		}
	}


}
