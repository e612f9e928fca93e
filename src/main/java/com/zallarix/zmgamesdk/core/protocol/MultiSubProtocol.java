/*
 * Base for protocols whose packets start with a sub-command byte. Plain send is refused with an
 * error log, so subclasses must call sendSub. sendSub writes the sub byte, lets writeSub append
 * the payload, and sends only when writeSub returns true.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public abstract class MultiSubProtocol extends ProtocolHandler {

  public MultiSubProtocol(int id, SDKCore client) {
    super(id, client);
  }

  public abstract boolean writeSub(int paramInt, PacketWriter writer);

  @Override
  public boolean send() {
    Logger.error("多子协议使用send发送需要加上子协议号");
    return false;
  }

  @Override
  public boolean writeRequest(PacketWriter packetWriter) {
    return false;
  }

  public void sendSub(int sub) {
    PacketWriter writer = this.createRequest();
    writer.writeByte((byte) sub);
    if (writeSub(sub, writer)) {
      this.sendRequest(writer);
    }
  }
}
