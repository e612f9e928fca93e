/*
 * Sends a temporary name change and applies temporary-name updates from the server. sendTempName
 * stores seq and name on the handler registered under 1039 and calls sendSub(2), which reaches
 * writeSub. Responses carry a sub id: 1 and 3 store the name in UserInfo session info and commit,
 * and 2 acknowledges a send and is posted as a RetryEvent.
 */
package com.zallarix.zmgamesdk.core.protocol;

import org.greenrobot.eventbus.EventBus;

import com.zallarix.zmgamesdk.account.event.RetryEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 临时名称更新
 * 
 */
public class TempNameProtocol extends MultiSubProtocol {
	public TempNameProtocol(SDKCore core) {
		super(1039, core);
	}
	
	private int seq = 0;
	private String tmpName = null;

	/**
	 * The fields are set before sendSub because writeSub reads them rather than taking arguments.
	 */
	public static void sendTempName(int seq, String name) {
		TempNameProtocol protocol = (TempNameProtocol)SDKCore.getInstance().getDataStore().getProtocol(1039);
		protocol.seq = seq;
		protocol.tmpName = name;
		protocol.sendSub(2);
	}

	@Override
	public boolean writeSub(int subId, PacketWriter writer) {
		switch (subId) {
		case 2:
			writer.writeInt(seq);
			writer.writeUtf8String(tmpName);
			
			ToggleLogger.info(JsonBuilder.build(
					"cmd", 1039,
					"sub", 2,
					"opt", "send",
					"seq", seq,
					"name", tmpName
					).toString());
			
			return true;
		default:
			// Only sub 2 has a request body; any other sub id writes nothing and returns false.
			return false;
		}
	}

	@Override
	public void onResponse(PacketReader reader) {

		byte subId = reader.readByte();
		Logger.info("CCProtocol, 0x40f, response, subId: " + subId);
		switch (subId) {
		// Resp:subId:1(u1) tmpname:n1
		case 1: {
			String tmpName = reader.readUtf8String();
			
			ToggleLogger.info(JsonBuilder.build("cmd", 1039, "sub", 1, "opt", "response", "tmpName", tmpName).toString());
			
			UserInfo info = client.getDataHelper().getUserInfo();
			// Sub 1 passes false as the second flag and sub 3 passes true; both set the first flag
			// to true.
			info.setSessionInfo(true, false, tmpName);
			info.commit();
		}
			break;
		// seq(u4) result(u1) desc
		case 2: {
			int recvSeq = reader.readInt();
			byte result = reader.readByte();
			String desc = reader.readUtf8String();
			
			ToggleLogger.info(JsonBuilder.build(
					"cmd", 1039,
					"sub", 2,
					"opt", "response",
					"seq", recvSeq,
					"result", (int) result, 
					"desc", desc).toString());

			// Result 0 gives code 0, and any other result, for example 3, gives 1000015; the
			// server's desc is attached either way.
			RetryEvent evt = RetryEvent.create(recvSeq,
					result == 0 ? 0
							: 1000015, desc);
			EventBus.getDefault().post(evt);
		}
			break;
		// type(u1) tmpname:n1
		case 3: {
			byte type = reader.readByte();
			String tmpName = reader.readUtf8String();
			
			ToggleLogger.info(JsonBuilder.build(
					"cmd", 1039,
					"sub", 3, 
					"opt", "response",
					"type", (int) type,
					"tmpName", tmpName).toString());
			
			UserInfo info = client.getDataHelper().getUserInfo();
			info.setSessionInfo(true, true, tmpName);
			info.commit();
		}
			break;

		default:
			break;
		}
	}
}
