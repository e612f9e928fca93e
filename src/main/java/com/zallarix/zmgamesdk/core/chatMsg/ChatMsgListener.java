package com.zallarix.zmgamesdk.core.chatMsg;

/**
 * Hears what a chat's ChatMsgManager reports; a listener overrides what it needs.
 */
public abstract class ChatMsgListener {

    /**
     * The user's unread messages across all chats.
     */
    public void onUnreadChanged(int unread) {
    }

    /**
     * A message this chat sent was answered: 0 delivered, else failed.
     */
    public void onResult(int code) {
    }
}
