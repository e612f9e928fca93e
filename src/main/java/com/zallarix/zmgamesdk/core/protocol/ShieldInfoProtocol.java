/*
 * Asks the server (id 1334) for the list of sensitive-word libraries and their update times, and
 * requests each library that is newer than the local copy. sendShieldInfo sends an empty request.
 * onResponse reads a count of entries, each holding a name, type, project id and update time. For
 * game_chat_lib it compares three type and project-id pairs with the times held by
 * SensitiveWordFilter, and calls ShieldProtocol.sendShield for each newer one.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.k.SensitiveWordFilter;

public class ShieldInfoProtocol extends ProtocolHandler {
    /**
     * The constructor and sendShieldInfo both read this id, and they must agree for the data-store
     * lookup to find this handler.
     */
    public static int protocolId = 1334;

    public static void sendShieldInfo(SDKCore client) {
        ((ShieldInfoProtocol) client.getDataStore().getProtocol(protocolId)).send();
    }

    public ShieldInfoProtocol(SDKCore client) {
        super(protocolId, client);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {

        int count = reader.readUnsignedShort();
        // Every entry is read in full even when it is ignored, so the reader stays aligned on the
        // next entry.
        for (int i = 0; i < count; i++) {
            String name = reader.readUtf8String();
            byte type = reader.readByte();
            int proId = reader.readInt();
            int updateTime = reader.readInt();
            if (312 == proId && type == 5) {
                Logger.debug("NSShieldInfoProtocol csm Update:" + updateTime + " sp Update:" + SensitiveWordFilter.csmUpdateTime);
            }
            if ("game_chat_lib".equals(name)) {
                // request the word library only when the server copy is newer than the local one
                if (proId == 0 && type == 4) {
                    if (updateTime > SensitiveWordFilter.commonUpdateTime) {
                        ShieldProtocol.sendShield(client, name, type, proId);
                    }
                }
                if (312 == proId && type == 5) {
                    if (updateTime > SensitiveWordFilter.csmUpdateTime) {
                        ShieldProtocol.sendShield(client, name, type, proId);
                    }
                }
                if (307 == proId && type == 5) {
                    if (updateTime > SensitiveWordFilter.csmTwUpdateTime) {
                        ShieldProtocol.sendShield(client, name, type, proId);
                    }
                }
            }
        }

    }
}
