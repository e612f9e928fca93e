package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.account.event.LabelledEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ObjectCounter;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for an account's real-name state (0x27, one of the commands allowed before login; 0x28
 * uploads the real name). Request: i32 seq, str account. Reply: i32 seq, u8 result; result 0 adds
 * u8 state, u8 allowBack (the real-name page may be left), str label (the masked ID card); any
 * other result adds str desc. The answer is posted as a LabelledEvent: code = result, state =
 * state.
 */
public class RealNameRequest extends ProtocolHandler {

    private String account;

    public RealNameRequest(SDKCore client) {
        super(0x27, client);
    }

    public static void send(String account) {
        RealNameRequest request = (RealNameRequest) SDKCore.getInstance().getDataStore().getProtocol(0x27);
        request.account = account;
        request.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(ObjectCounter.nextId(this));
        writer.writeUtf8String(account);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        reader.readInt();
        int result = reader.readByte();
        LabelledEvent event;
        if (result == 0) {
            int state = reader.readByte();
            boolean allowBack = reader.readByte() != 0;
            event = LabelledEvent.create(result, state, allowBack, reader.readUtf8String());
        } else {
            Logger.warn("RealNameRequest 0x27, result: " + result + ", desc: " + reader.readUtf8String());
            event = LabelledEvent.create(result, -1, false, null);
        }
        EventBus.getDefault().post(event);
    }
}
