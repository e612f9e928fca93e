/*
 * Receive-only handler (id 1070; writeRequest returns false) that updates a conversation's unread
 * state from a count sent by the server. For chat type 0 with a nonzero count, it gets or creates
 * the conversation for the key built from the uid string. It passes the count to updateUnread,
 * saves the conversation through the pay helper's conversation store, moves it to the front of the
 * data source and notifies listeners.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.Conversation;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class ChatStateProtocol extends ProtocolHandler {

  public ChatStateProtocol(SDKCore client) {
    super(1070, client);
  }

  @Override
  public boolean writeRequest(PacketWriter packetWriter) {
    return false;
  }

  @Override
  public void onResponse(PacketReader reader) {
    final byte targetType = reader.readByte();
    final String uid = reader.readUtf8String();
    final int onlineUsers = reader.readUnsignedShort();
    reader.readInt();

    final int type = Account.toChatType(targetType);
    switch (type) {
      case 0:
        // A count of zero leaves everything unchanged and does not create the conversation.
        if (onlineUsers > 0) {
          final String key =  Account.makeKey(0, uid);
          final Conversation conversation = this.client.getDataSource().getOrCreateConversation(key);
          this.client.getDataSource().updateUnread(conversation, onlineUsers);
          SDKCore.getInstance().getPayHelper().getConversationStore().update(conversation);
          SDKCore.getInstance().getDataSource().moveToFront(conversation);
          conversation.notifyChanged();
        }
        break;
      default:
        break;
    }

  }
}
