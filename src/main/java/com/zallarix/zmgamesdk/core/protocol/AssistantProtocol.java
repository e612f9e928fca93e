/*
 * Sends sub-command 4 of protocol 2051, carrying the project id as the current area, and logs the
 * server's reply. sendCurrentArea sets the area on the handler registered in the data store and
 * then calls sendSub. sendSub writes the sub byte, and writeSub appends the area short and a zero
 * byte. onResponse reads the sub byte back and, for sub 4, logs two unsigned shorts.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class AssistantProtocol extends MultiSubProtocol {
    private int currentArea;
    public AssistantProtocol(SDKCore client) {
        super(2051, client);
    }

    public static void sendCurrentArea(SDKCore client) {
        AssistantProtocol pro2 = (AssistantProtocol) client.getDataStore().getProtocol(2051);
        // writeSub reads currentArea from this field, so it must be set before sendSub is called.
        pro2.currentArea = SDKConfig.projectId;
        Logger.debug("NsAssistantProtocol ns.mCurrentArea =" + pro2.currentArea);
        pro2.sendSub(4);

    }


    @Override
    public boolean writeSub(int sub, PacketWriter writer) {
        switch (sub){
            case 4/*SUB_SWITCH_CURRENT_CUSTOMER_SERVICE_AREA*/:
                writer.writeShort(currentArea);
                writer.writeByte((byte) 0);
                break;
            default:
        }
        // Returns true for unknown subs too, so sendSub still sends a packet that holds only the
        // sub byte.
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        byte key=reader.readByte();//1字节
        switch (key){
            case 4/*SUB_SWITCH_CURRENT_CUSTOMER_SERVICE_AREA*/:
                Logger.debug("NsAssistantProtocol SUB_SWITCH_CURRENT_CUSTOMER_SERVICE_AREA ret ="+reader.readUnsignedShort()+",currentArea ="+reader.readUnsignedShort());
                break;
            default:
        }
    }
}
