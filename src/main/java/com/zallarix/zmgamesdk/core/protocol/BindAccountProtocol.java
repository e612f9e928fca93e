/*
 * Sends an account-binding request (id 19) and blocks the caller until a reply arrives or the wait
 * ends. sendBindAccount fills in the account and password on the registered handler, sends, and
 * waits. writeRequest writes a per-handler sequence number, the project id and both strings.
 * onResponse stores the result code and message in the config store, where the caller reads them
 * after waiting.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ObjectCounter;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class BindAccountProtocol extends ProtocolHandler {

  private String account = null;
  private String password = null;

  public BindAccountProtocol(SDKCore client) {
    super(19, client);
  }

  public static boolean sendBindAccount(SDKCore client, String account, String password) {
    BindAccountProtocol ac = (BindAccountProtocol) client.getDataStore().getProtocol(19);
    ac.account = account;
    ac.password = password;
    ac.send();
    // Returns waitForResponse's result; the bind result code itself is left in the config store's
    // errorCode.
    return ac.waitForResponse(10000L);
  }

  @Override
  public boolean writeRequest(PacketWriter writer) {
    writer.writeInt(ObjectCounter.nextId(this));
    writer.writeShort(SDKConfig.projectId);
    writer.writeUtf8String(this.account);
    writer.writeUtf8String(this.password);
    return true;
  }

  @Override
  public void onResponse(PacketReader reader) {
    // The queue's wait-abort flag is cleared before every response is parsed.
    this.client.getDataStore().setWaitAborted(false);
    reader.readInt();
    int result = reader.readUnsignedShort();
    String message = "";
    // A message string follows the code only when the code is nonzero; on success errorMsg is
    // reset to an empty string.
    if (result != 0) {
      message = reader.readUtf8String();
    }
    this.client.getConfigStore().errorCode = result;
    this.client.getConfigStore().errorMsg = message;
    Logger.info("CCProtocol, [bindAccount]0x13, response, result: " + result + ", msg: " + message);
  }

}
