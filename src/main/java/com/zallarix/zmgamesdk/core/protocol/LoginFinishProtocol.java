package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * Command 560, receive-only. The response payload is not read. It advances the login stage to 3
 * (login success set 2), notifies the state machine and triggers account callback 4.
 */
public class LoginFinishProtocol extends ProtocolHandler {
    public LoginFinishProtocol(SDKCore client) {
        super(560, client);
    }

    @Override
    public boolean writeRequest(PacketWriter request) {
        return false;
    }

    @Override
    public void onResponse(PacketReader response) {
        Logger.info("CCProtocol, NsLoginFinish, response.");
        SDKCore.getInstance().getDataStore().setLoginStage(3);
        SDKCore.getInstance().getStateMachine().notifyNetChanged(3);
        AccountCallbackCenter.trigger(4);
    }
}
