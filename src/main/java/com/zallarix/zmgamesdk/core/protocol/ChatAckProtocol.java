/*
 * Handles server acknowledgements (id 1064) for sent chat messages; it never sends anything,
 * because writeRequest returns false. onResponse reads the target type, target id, sequence,
 * channel and a result byte. Only for chat type 0 does it forward the ack to the chat manager,
 * keyed by the account key built from type 0 and the target id.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class ChatAckProtocol extends ProtocolHandler {

    public ChatAckProtocol(SDKCore client) {
        super(1064, client);
    }

    @Override
    public boolean writeRequest(PacketWriter packetWriter) {
        return false;
    }

    @Override
    public void onResponse(PacketReader reader) {
        final byte targetType = reader.readByte();
        final int type = Account.toChatType(targetType);
        final int targetId = reader.readInt();
        final int seq = reader.readInt();
        final int channelId = reader.readInt();
        final byte result = reader.readByte();
        Logger.debug("NsChatAckNew type " +
                " =" + targetType + ",result =" + result);
        switch (type) {
            case 0:
                final String uid = Account.makeKey(0, targetId);
                // On failure an error text follows; it is shown as a toast, and the ack carries
                // zero server and message ids. On success a server id and a message id follow
                // instead.
                if (result != 0) {
                    final String errorMsg = reader.readUtf8String();
                    this.client.showToast(errorMsg);
                    this.client.getChatManager().onMessageAck(uid, channelId, seq, 0, 0, false);
                } else {
                    final int serverId = reader.readInt();
                    final int msgId = reader.readInt();
                    this.client.getChatManager().onMessageAck(uid, channelId, seq, serverId, msgId, true);
                }
                break;
            default:
                break;
        }
    }
}
