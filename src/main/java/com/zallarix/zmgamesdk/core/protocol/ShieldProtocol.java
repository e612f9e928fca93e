/*
 * Downloads one sensitive-word library (id 1335), as requested by ShieldInfoProtocol. sendShield
 * stores the library name, type and project id on the registered handler and sends them. The
 * server replies with phase-tagged packets: phase 1 adds a chunk of words to SensitiveWordFilter
 * under the project id, and phase 2 saves the library's update time.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.k.SensitiveWordFilter;

public class ShieldProtocol extends ProtocolHandler {
    private String libName;
    private byte type;
    private int proId;

    public ShieldProtocol(SDKCore client) {
        super(1335, client);
    }

    public static void sendShield(SDKCore client, String libName, byte type, int proId) {
        ShieldProtocol pro = (ShieldProtocol) client.getDataStore().getProtocol(1335);
        pro.libName = libName;
        pro.type = type;
        pro.proId = proId;
        Logger.debug("NSShieldProtocol get libName: " + libName + " type: " + type + " proId: " + proId);
        pro.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        // The name goes out GBK-encoded, while the name in the reply is read as UTF-8.
        writer.writeGbkString(libName);
        writer.writeByte(type);
        writer.writeInt(proId);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        byte opType = reader.readByte();
        String name = reader.readUtf8String();
        byte type = reader.readByte();
        int proId = reader.readInt();
        Logger.debug("NSShieldProtocol: libName: " + name + " type: " + type + " proID: " + proId + " phase: " + opType);
        switch (opType) {
            case 0: {
                // Phase 0 carries one int, which is read and discarded.
                reader.readInt();
                break;
            }
            case 1: {
                String context = reader.readUtf8String();
                Logger.debug("words " + context.length());
                SensitiveWordFilter.getInstance().addWords(proId, context);
                break;
            }

            case 2: {
                int updateTime = reader.readInt();
                // The update time is stored under the project id read from this packet, not under
                // the one sent.
                SensitiveWordFilter.getInstance().saveToPrefs(proId, updateTime);
                break;
            }

            default:
                break;
        }
    }
}
