/*
 * Sends command 18 heartbeats that carry an increasing sequence number, and counts how many are
 * still unanswered. Any response resets that count and updates the server time. Three writes in a
 * row without a reply make isNetworkDown true and block further heartbeats until a response
 * arrives or resetPending is called.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class HeartbeatProtocol extends ProtocolHandler {
  int seq = 0;
  int pendingCount = 0;

  public HeartbeatProtocol(SDKCore client) {
	  super(18, client);
  }

  public boolean isNetworkDown() {
	  return this.pendingCount == 3;
  }

  public void resetPending() {
	  this.pendingCount = 0;
  }

  @Override
  public boolean writeRequest(PacketWriter request) {
	  if (this.pendingCount == 3) {
		  Logger.error("heartbits list max,network down!");
		  return false;
	  }

	  request.writeInt(this.seq);

	  this.pendingCount += 1;
	  this.seq += 1;

	  // The sequence wraps before reaching Integer.MAX_VALUE: after 2147483646 is written, seq
	  // becomes 2147483647 and is reset to 0.
	  if (this.seq == 2147483647) {
		  this.seq = 0;
	  }

	  return true;
  }

  @Override
  public void onResponse(PacketReader response) {
	  // The echoed sequence is only logged and is not matched to a sent beat, so any reply clears
	  // all outstanding beats.
	  Integer seq = response.readInt();
	  int serverTime = response.readInt();

	  TimeUtil.setServerTime(serverTime);
	  this.pendingCount = 0;

	  Logger.info("Protocol, heartBeat[0x12], response, seq: %d, time: %d", new Object[] { seq, Integer.valueOf(serverTime) });
  }
}
