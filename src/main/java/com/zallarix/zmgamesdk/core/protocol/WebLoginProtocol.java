/*
 * Requests a web login of a given type (id 36). For type 2 replies to the latest request, it
 * either opens the FAQ or shows an error. sendWebLogin increments the static counter and sends it
 * with the type. onResponse acts only when the reply's sequence equals the counter. A zero result
 * posts a FaqOpenEvent with the message, and any other result shows the message as a toast.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.faqevent.FaqOpenEvent;
import org.greenrobot.eventbus.EventBus;

public class WebLoginProtocol extends ProtocolHandler {
    public static int seqCounter=0;
    private byte type;

    public WebLoginProtocol(SDKCore client) {
        super(36,client);
    }

    public static void sendWebLogin(SDKCore client, byte type) {
        WebLoginProtocol protocol = (WebLoginProtocol)client.getDataStore().getProtocol(36);
        // The counter is incremented before send, so writeRequest writes the new value, which is
        // the one onResponse matches.
        seqCounter=seqCounter+1;
        protocol.type = type;
        protocol.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(seqCounter);
        writer.writeByte(this.type);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        int seq=reader.readInt();
        byte type=reader.readByte();
        Logger.debug("NsWebLogin 0x24 seq ="+seq+",sSeq ="+seqCounter+",type = "+type);
        switch (type){
            case 2:
                // Example: after two sends the counter is 2, so a late reply carrying seq 1 is
                // ignored and its remaining bytes are left unread.
                if (seqCounter==seq){
                    byte ret=reader.readByte();
                    String msg=reader.readUtf8String();
                    Logger.debug("NsWebLogin 0x24 seq ="+seq+",type ="+type+",ret ="+ret+",msg ="+msg);
                    if (ret==0){
                        FaqOpenEvent event=FaqOpenEvent.create(msg);
                        EventBus.getDefault().post(event);
                    }else {
                        ArchiveManager.showToast(msg);
                    }
                }

                break;
            default:
                break;
        }
    }
}
