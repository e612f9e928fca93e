package com.zallarix.zmgamesdk.core.chatMsg;

import com.zallarix.zmgamesdk.core.misc.collect.HashList;

/**
 * Messages in order, found by their id; a message added twice keeps one place.
 */
public class ChatMessageList extends HashList<String, ChatMessage> {

    public void add(ChatMessage message) {
        put(message.getMsgId(), message);
    }

    public ChatMessage get(int position) {
        return getAt(position);
    }
}
