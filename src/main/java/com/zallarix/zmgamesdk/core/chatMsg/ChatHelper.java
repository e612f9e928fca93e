package com.zallarix.zmgamesdk.core.chatMsg;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlainElement;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageCallback;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageExtras;
import com.zallarix.zmgamesdk.core.chatMsg.parse.AudioSpanParser;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of each chat, by chat key, and the callbacks told of them on the main thread.
 * Extras types: 1 a new message, 2 a chat was read (text: its key), 3 a message changed, 5 rows
 * must be redrawn.
 */
public class ChatHelper {
    private final Map<String, ChatMessageList> chats = new HashMap<>();
    private final HashList<String, MessageCallback> callbacks = new HashList<>();
    /** Voice messages by audio hash, waiting for their file or text. */
    private final Map<String, List<ChatMessage>> audioMessages = new HashMap<>();
    private String currentUin = "";

    public void addCallback(String key, MessageCallback callback) {
        callbacks.put(key, callback);
    }

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    /**
     * The messages of a chat, oldest first.
     */
    public synchronized ChatMessageList getMessages(String chatKey) {
        ChatMessageList list = chats.get(chatKey);
        if (list == null) {
            list = new ChatMessageList();
            chats.put(chatKey, list);
        }
        return list;
    }

    /**
     * A message the server delivered: stored in its chat, and counted unread unless that chat is
     * open.
     */
    public void onMessageReceived(ChatMessage message) {
        message.getBody();
        getMessages(message.getChatKey()).add(message);
        if (!message.getChatKey().equals(currentUin)) {
            MainThread2.post(new NewMessage(message));
        }
        notify(new MessageExtras().setType(1).setMessage(message).setSubtitle(currentUin));
    }

    /**
     * A message this user writes, shown in its chat before the server has it.
     */
    public void addMessage(ChatMessage message) {
        message.getBody();
        getMessages(message.getChatKey()).add(message);
        notify(new MessageExtras().setType(1).setMessage(message).setSubtitle(currentUin));
    }

    /**
     * The chat the user has open now; its messages count as read.
     */
    public void setCurrentUin(String uin) {
        currentUin = uin == null ? "" : uin;
        if (uin != null) {
            notify(new MessageExtras().setType(2).setText(uin));
        }
    }

    public String getCurrentUin() {
        return currentUin;
    }

    /**
     * The sender's account.
     */
    public Account getAccount(ChatMessage message) {
        return SDKCore.getInstance().getDataHelper().getAccount(message.getUserKey());
    }

    /**
     * A voice message whose audio is known by this hash.
     */
    public synchronized void saveAudioMessage(String hash, ChatMessage message) {
        List<ChatMessage> list = audioMessages.get(hash);
        if (list == null) {
            list = new ArrayList<>();
            audioMessages.put(hash, list);
        }
        if (!list.contains(message)) {
            list.add(message);
        }
    }

    /**
     * A voice message whose file is being fetched.
     */
    public void loadAudioMessage(String hash, ChatMessage message) {
        message.setDownloadState(1);
        saveAudioMessage(hash, message);
    }

    private synchronized List<ChatMessage> getAudioMessages(String hash) {
        List<ChatMessage> list = audioMessages.get(hash);
        return list == null ? new ArrayList<ChatMessage>() : new ArrayList<>(list);
    }

    /**
     * The download of the audio ended: 2 failed, 3 on disk.
     */
    public void updateAudioStatus(String hash, int state) {
        for (ChatMessage message : getAudioMessages(hash)) {
            message.setDownloadState(state);
        }
    }

    public void notifyAudioTaskDone(String hash) {
        refresh();
    }

    /**
     * The server tells where the audio of a hash is: waiting messages fetch it.
     */
    public void onAudioReceived(String hash, String url, int size) {
        SDKCore.getInstance().getPayHelper().getAudioCache().putAudio(hash, url, size);
        for (ChatMessage message : getAudioMessages(hash)) {
            Element element = message.getBody().getElement();
            if (element instanceof PlainElement && message.getDownloadState() != 3) {
                AudioSpanParser.downloadAudio(((PlainElement) element).getFileName(), hash, message);
            }
        }
    }

    /**
     * The text spoken in the audio of a hash.
     */
    public void onTextReceived(String hash, String text) {
        for (ChatMessage message : getAudioMessages(hash)) {
            Element element = message.getBody().getElement();
            if (element instanceof PlainElement) {
                ((PlainElement) element).setText(text);
            }
        }
        refresh();
    }

    public void onMessageUpdated(String chatKey, ChatMessage message) {
        notify(new MessageExtras().setType(3).setMessage(message));
    }

    public void refresh() {
        notify(new MessageExtras().setType(5));
    }

    private void notify(final MessageExtras extras) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                for (MessageCallback callback : callbacks.values()) {
                    callback.onMessage(extras);
                }
            }
        });
    }

    /**
     * Drops the messages of the user that logs out.
     */
    public synchronized void clear() {
        chats.clear();
        audioMessages.clear();
        currentUin = "";
    }

    private static class NewMessage implements Runnable {
        private final ChatMessage message;

        NewMessage(ChatMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            SDKCore.getInstance().getDataSource().onNewMessage(message);
        }
    }
}
