package com.zallarix.zmgamesdk.core.chatMsg;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.protocol.RoomChatProtocol;
import com.zallarix.zmgamesdk.core.protocol.SingleChatProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the user's messages and follows them until the server acknowledges them: a message is
 * found again by its chat key and sequence number.
 */
public class ChatManager {
    private final List<ChatMessage> pending = new ArrayList<>();
    private final List<ChatMsgListener> listeners = new ArrayList<>();

    /**
     * Friend chats go out as a single chat message, room chats as a room chat message; a message
     * of another chat type fails at once.
     */
    public void send(ChatMessage message, ChatMsgListener listener) {
        SDKCore core = SDKCore.getInstance();
        if (message.getChatType() != 0 && message.getChatType() != 100) {
            Logger.error("ChatManager, no protocol sends chat type " + message.getChatType());
            finish(message, false, listener);
            return;
        }
        synchronized (this) {
            pending.add(message);
            listeners.add(listener);
        }
        if (message.getChatType() == 100) {
            RoomChatProtocol.send(core, message);
        } else {
            SingleChatProtocol.send(core, Integer.parseInt(message.getTargetId()), core.getConfigStore().uid, message);
        }
    }

    /**
     * A voice message whose audio was uploaded: it can go out now.
     */
    public void onMessageUpdated(String chatKey, ChatMessage message) {
        send(message, null);
    }

    /**
     * The server's answer to a friend chat message (a room chat's comes to onChatAck).
     */
    public void onMessageAck(String chatKey, int channelId, int seq, int serverId, int msgId, boolean success) {
        onChatAck(chatKey, seq, channelId, msgId, serverId, success);
    }

    /**
     * The server's answer to a message sent to chatKey with this sequence number.
     */
    public void onChatAck(String chatKey, int seq, int memberId, int msgType, int serverId, boolean success) {
        ChatMessage message = null;
        ChatMsgListener listener = null;
        synchronized (this) {
            for (int i = 0; i < pending.size(); i++) {
                ChatMessage item = pending.get(i);
                if (item.getChatKey().equals(chatKey) && item.getToSeq() == seq) {
                    message = pending.remove(i);
                    listener = listeners.remove(i);
                    break;
                }
            }
        }
        if (message != null) {
            finish(message, success, listener);
        }
    }

    /**
     * The message of this chat, sender, target, time and sequence number went out or failed.
     */
    public void updateSendStatus(int chatType, String senderId, String targetId, int time, int seq, boolean success) {
        String self = String.valueOf(SDKCore.getInstance().getConfigStore().uid);
        String peer = chatType == 0 && !senderId.equals(self) ? senderId : targetId;
        ChatMessageList messages = SDKCore.getInstance().getChatHelper().getMessages(Account.makeKey(chatType, peer));
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            if (message.getSenderId().equals(senderId) && message.getTargetId().equals(targetId)
                    && message.getSendTime() == time && message.getSeq() == seq) {
                finish(message, success, null);
                return;
            }
        }
        Logger.debug("ChatManager, no message " + senderId + " -> " + targetId + " " + seq);
    }

    private void finish(ChatMessage message, boolean success, ChatMsgListener listener) {
        message.setSendState(success ? 2 : 3);
        SDKCore.getInstance().getChatHelper().onMessageUpdated(message.getChatKey(), message);
        if (listener != null) {
            listener.onResult(success ? 0 : -1);
        }
    }

    public synchronized void destroy() {
        pending.clear();
        listeners.clear();
    }
}
