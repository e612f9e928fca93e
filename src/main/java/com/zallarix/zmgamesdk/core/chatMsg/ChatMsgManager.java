/*
 * Binds one chat key to an adapter. resume registers this manager as a ChatHelper callback and
 * marks the chat as current. pause clears the current chat only if it is still this one, and
 * release also unregisters. Every callback rebuilds the shown list from the newest shownCount
 * messages in the helper and reports the unread count. setAdapter must come first, because refresh
 * does nothing without an adapter. send builds a message with createMessage, stores it in the
 * helper and passes it to ChatManager together with the listener.
 */
package com.zallarix.zmgamesdk.core.chatMsg;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageCallback;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageExtras;
import com.zallarix.zmgamesdk.core.chatMsg.pack.SpanPacker;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.widget.loadmore.LoadMoreListViewContainer;

/**
 * One open chat: shows its latest messages, pages back through older ones, and sends what the
 * user writes. Messages more than five minutes apart show their time.
 */
public class ChatMsgManager implements MessageCallback {
    private static final int PAGE_SIZE = 20;
    private final String chatKey;
    private final ChatMsgListener listener;
    private ChatMsgAdapter adapter;
    /**
     * The number of newest messages shown; it grows by PAGE_SIZE on each loadMore and never
     * shrinks.
     */
    private int shownCount = PAGE_SIZE;

    public ChatMsgManager(String chatKey, ChatMsgListener listener) {
        this.chatKey = chatKey;
        this.listener = listener;
    }

    public String getChatKey() {
        return chatKey;
    }

    public String getSessionKey() {
        return chatKey;
    }

    public void setAdapter(ChatMsgAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    /**
     * The chat is on screen: its messages are read and it follows new ones.
     */
    public void resume() {
        SDKCore.getInstance().getChatHelper().addCallback(callbackKey(), this);
        SDKCore.getInstance().getChatHelper().setCurrentUin(chatKey);
        refresh();
    }

    public void pause() {
        // Another chat may have resumed since this one; pausing this one must not unmark it.
        if (chatKey.equals(SDKCore.getInstance().getChatHelper().getCurrentUin())) {
            SDKCore.getInstance().getChatHelper().setCurrentUin(null);
        }
    }

    public void release() {
        pause();
        SDKCore.getInstance().getChatHelper().removeCallback(callbackKey());
    }

    private String callbackKey() {
        // Class name plus hashCode gives each manager its own callback entry.
        return getClass().getName() + hashCode();
    }

    /**
     * Blank text is not sent.
     */
    public boolean send(String text) {
        // Text of only spaces, such as "   ", is rejected as well.
        if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
            return false;
        }
        SDKCore core = SDKCore.getInstance();
        ChatMessage message = createMessage(chatKey, SpanPacker.encodeText(text));
        core.getChatHelper().addMessage(message);
        core.getChatManager().send(message, listener);
        return true;
    }

    /**
     * A message this user writes to a chat, with a new sequence number, not sent yet.
     */
    public static ChatMessage createMessage(String chatKey, byte[] content) {
        ChatMessage message = new ChatMessage();
        message.setFromId(String.valueOf(SDKCore.getInstance().getConfigStore().uid));
        // Example: key "100&7" gives target "7" and chat type 100.
        message.setToId(Account.parseKey(chatKey).statusText);
        message.setChatType(Account.parseKey(chatKey).status);
        int seq = TimeUtil.nextSeq();
        message.setSeqNo(seq);
        // Both fields get the same number: onChatAck matches toSeq, and updateSendStatus matches
        // seq.
        message.setToSeq(seq);
        message.setTimeStamp(TimeUtil.now());
        // Stays 1 (sending) until ChatManager sets 2 or 3.
        message.setSendState(1);
        message.setContent(content);
        return message;
    }

    /**
     * A copy of the chat's messages, oldest first.
     */
    public ChatMessageList getChatList() {
        ChatMessageList copy = new ChatMessageList();
        ChatMessageList messages = SDKCore.getInstance().getChatHelper().getMessages(chatKey);
        for (int i = 0; i < messages.size(); i++) {
            copy.add(messages.get(i));
        }
        return copy;
    }

    /**
     * Shows one more page of older messages; the more view stays while older ones are left.
     */
    public void loadMore(LoadMoreListViewContainer container) {
        shownCount += PAGE_SIZE;
        refresh();
        // Example with 45 messages: 40 shown keeps the more view, and 60 shown hides it.
        if (shownCount >= SDKCore.getInstance().getChatHelper().getMessages(chatKey).size()) {
            container.hideMore(null);
        } else {
            container.showState(null, false, true);
        }
    }

    @Override
    public void onMessage(@NonNull MessageExtras extras) {
        refresh();
        if (listener != null) {
            listener.onUnreadChanged(SDKCore.getInstance().getDataSource().getUnreadCount());
        }
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        ChatMessageList messages = SDKCore.getInstance().getChatHelper().getMessages(chatKey);
        ChatMessageList shown = new ChatMessageList();
        int lastShownTime = 0;
        // Starts at the oldest shown message: with 45 messages and 20 shown, index 25.
        for (int i = Math.max(0, messages.size() - shownCount); i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            // Times are in seconds, and the gap is measured from the last shown time, not from the
            // previous message. Example: 1000, 1200 and 1400 show at 1000 and 1400 only.
            message.setShowTime(message.getTime() - lastShownTime > 300);
            if (message.isShowTime()) {
                lastShownTime = message.getTime();
            }
            shown.add(message);
        }
        // A new list each time, so the adapter never holds the helper's live list.
        adapter.setMessages(shown);
    }
}
