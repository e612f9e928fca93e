/*
 * Handles command 0 by reading a single int as the server time, storing it through TimeUtil and
 * logging it formatted as yyyy-MM-dd HH:mm:ss. writeRequest writes nothing past the header.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class TimeSyncProtocol extends ProtocolHandler {
	/**
	 * Built without an SDKCore, so client stays null; syncServerTime can also be called directly
	 * as a static helper.
	 */
	protected TimeSyncProtocol() {
		super(0, null);
	}

	@Override
	public boolean writeRequest(PacketWriter request) {
		return true;
	}

	@Override
	public void onResponse(PacketReader response) {
		int serverTime = response.readInt();

		syncServerTime(this.client, serverTime);
	}

	public static void syncServerTime(SDKCore client, int serverTime) {
		TimeUtil.setServerTime(serverTime);

		Logger.debug("同步服务器时间 " + TimeUtil.format(serverTime, "yyyy-MM-dd HH:mm:ss"));
	}
}
