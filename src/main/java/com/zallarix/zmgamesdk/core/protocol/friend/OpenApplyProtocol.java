/*
 * Exchanges open times with the server over command 0x458. requestOpenApply sends type 0, the
 * current time and the last open time stored in FriendManager. A reply of type 0 stores the
 * server's time back into FriendManager, so the next request carries it as lastOpenTime.
 */
package com.zallarix.zmgamesdk.core.protocol.friend;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.FriendManager;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

/**
 * NsOpenApply 协议
 * 命令字 0x458
 *
 */
public class OpenApplyProtocol extends ProtocolHandler {
	
	private int openType = 0;
	private int curTime = 0;
	private int lastOpenTime = 0;
	
	public OpenApplyProtocol(SDKCore app) {
		super(0x0458, app);
	}
	
	/**
	 * 发送 NsOpenApply 请求
	 */
	public static void requestOpenApply() {
		OpenApplyProtocol ptl = (OpenApplyProtocol)SDKCore.getInstance().getDataStore().getProtocol(0x458);
		
		ptl.openType = 0;
		ptl.curTime = TimeUtil.now();
		ptl.lastOpenTime = FriendManager.getLastOpenTime();
		
		ptl.send();
	}

	@Override
	public boolean writeRequest(PacketWriter writer) {
		// Wire order is a byte type, an int current time and an int last open time.
		writer.writeByte((byte) openType);
		writer.writeInt(curTime);
		writer.writeInt(lastOpenTime);
		
		ToggleLogger.info(JsonBuilder.build(
				"cmd", "NsOpenApply", 
				"opt", "send", 
				"type", openType, 
				"curTime", curTime, 
				"lastOpenTime", lastOpenTime).toString());
		
		return true;
	}

	@Override
	public void onResponse(PacketReader reader) {
		byte type = reader.readByte();
		int time = reader.readInt();
		byte result = reader.readByte();
		
		ToggleLogger.info(JsonBuilder.build(
				"cmd", "NsOpenApply", 
				"opt", "response", 
				"type", type, 
				"time", time, 
				"result", result).toString());
		
		// Only type 0 updates the stored time, and it does so whatever the result byte says; other
		// types are just logged.
		if(type == 0)
		{
			FriendManager.setLastOpenTime(time);
		}
	}

}
