/*
 * Sends the app's package name with a sequence number (id 2130) and reports the server's token as
 * a PayNotifyMsgEvent. sendLoginToken stores the package name and the caller's sequence on the
 * registered handler and sends them, followed by a zero int. onResponse reads the sequence and
 * token and skips two ints. It then posts an event that combines them with the uid and mobile id
 * from the config store.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.pay.notify.PayNotifyMsgEvent;
import org.greenrobot.eventbus.EventBus;

public class WebAuthorizeLoginTokenProtocol extends ProtocolHandler {
    private int seq;
    private String token;

    public WebAuthorizeLoginTokenProtocol(SDKCore client) {
        super(2130, client);
    }

    public static void sendLoginToken(SDKCore client, int seq) {
        Logger.info("NsWebAuthorizeLoginTokenProtocol onRespond seq:" + seq);
        WebAuthorizeLoginTokenProtocol protocol = (WebAuthorizeLoginTokenProtocol) client.getDataStore().getProtocol(2130);
        String product = SDKConfig.getPackageName();
        Logger.info("NsWebAuthorizeLoginTokenProtocol onRespond seq:" + seq + " product:" + JsonBuilder.toJson(product));
        // The token field holds the package name; writeRequest sends it before the sequence.
        protocol.token = product;
        protocol.seq = seq;
        protocol.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeUtf8String(this.token);
        writer.writeInt(this.seq);
        writer.writeInt(0);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        // The reply's sequence is passed on as received; nothing here compares it with the one
        // sent.
        int seq = reader.readInt();
        String token = reader.readUtf8String();
        reader.readInt();
        reader.readInt();
        int uid = SDKCore.getInstance().getConfigStore().uid;
        int mobileId = SDKCore.getInstance().getConfigStore().mobileId;
        // The token is masked in the log line.
        Logger.info("NsWebAuthorizeLoginTokenProtocol onRespond seq:" + seq + " token:***" + " uid:" + uid + " mobileId:" + mobileId);
        PayNotifyMsgEvent event = PayNotifyMsgEvent.create(uid, mobileId, seq, token);
        EventBus.getDefault().post(event);

    }
}
