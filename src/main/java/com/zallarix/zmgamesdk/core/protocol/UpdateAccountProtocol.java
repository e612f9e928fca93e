/*
 * Receive-only handler (id 22) that posts a default ErrorEvent on the EventBus the first time a
 * packet arrives. After that, hasReceived makes every later packet only log.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import org.greenrobot.eventbus.EventBus;

public class UpdateAccountProtocol extends ProtocolHandler {
  private boolean hasReceived = false;

  public UpdateAccountProtocol(SDKCore client) {
    super(22, client);

  }

  @Override
  public boolean writeRequest(PacketWriter writer) {
    return false;
  }

  @Override
  public void onResponse(PacketReader reader) {
    Logger.info("CCProtocol, [updateZmAccount]0x16, response, hasReceived: " + hasReceived);
    if (!hasReceived) {
      // Nothing in this class resets the flag, so each instance posts at most one event.
      hasReceived = true;
      EventBus.getDefault().post(ErrorEvent.createDefault());
    }

  }
}
