/*
 * Logs in with an account and password (id 20) and blocks the caller on waitForResponse with a
 * 15000 timeout. sendZmLogin stores the credentials on the registered handler before sending.
 * writeRequest writes a per-handler sequence, the project id, both strings and a fixed 0x06 byte.
 * onResponse records the result code in the config store. On success it replaces the stored
 * account and password with the returned mobile account and ticket; otherwise it stores the
 * server's detail text.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ObjectCounter;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class ZmLoginProtocol extends ProtocolHandler {

  private String account = null;
  private String password = null;

  public ZmLoginProtocol(SDKCore client) {
    super(20, client);
  }

  public static boolean sendZmLogin(SDKCore client, String account, String password) {
    ZmLoginProtocol ac = (ZmLoginProtocol) client.getDataStore().getProtocol(20);
    ac.account = account;
    ac.password = password;
    ac.send();
    // Returns waitForResponse's result; the login outcome itself is left in retCode in the config
    // store.
    return ac.waitForResponse(15000L);
  }

  @Override
  public boolean writeRequest(PacketWriter writer) {
    int seq = ObjectCounter.nextId(this);
    writer.writeInt(seq);
    writer.writeShort(SDKConfig.projectId);
    writer.writeUtf8String(this.account);
    writer.writeUtf8String(this.password);
    writer.writeByte((byte) 0x06);
    StackLogger.info("0x14 seq " + seq);
    return true;
  }

  @Override
  public void onResponse(PacketReader reader) {
    // The queue's wait-abort flag is cleared before every response is parsed.
    this.client.getDataStore().setWaitAborted(false);
    reader.readInt();
    int result = reader.readUnsignedShort();
    this.client.getConfigStore().retCode = result;
    String message = "";
    // On success the message stays empty, so the log shows no text; on failure the detail text
    // doubles as the logged message.
    if (result == 0) {
      String mobileAccount = reader.readUtf8String();
      String t_ticket = reader.readUtf8String();
      this.client.getConfigStore().account = mobileAccount;
      this.client.getConfigStore().password = t_ticket;
      ToggleLogger.info("mobileAccount: %s", mobileAccount);
    } else {
      this.client.getConfigStore().detail = reader.readUtf8String();
      message = this.client.getConfigStore().detail;
    }
    Logger.info("CCProtocol, [zmLogin]0x14, response, result: " + result + ", msg: " + message);
  }


}
