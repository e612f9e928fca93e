/*
 * Keeps chat conversations in memory: an index of every conversation by chat key, and a recent
 * list sorted by Conversation.compare and capped at MAX_SIZE. Message events from onMessage and
 * onNewMessage find or create the conversation, update its time, preview or unread count, and call
 * moveToFront. moveToFront re-adds the conversation to the recent list on the main thread and then
 * posts onDataChanged to each DataListener. Keys whose parsed status is 100 are skipped on the
 * receive paths.
 */
package com.zallarix.zmgamesdk.core.data;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageCallback;
import com.zallarix.zmgamesdk.core.chatMsg.misc.MessageExtras;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.Conversation;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.collect.ValueComparator;

public class DataSource implements MessageCallback {

    private static final int MAX_SIZE = 20;
    private HashList<String, Conversation> conversations = new HashList<>();
    private HashList<String, Conversation> recentConversations = new HashList<>();
    private HashList<String, DataListener> listeners = new HashList<>();

    /**
     * Returns the one conversation stored for a key, creating and storing it on first use, so
     * repeated calls share one object. In the test demo, a key whose parsed status is 100 throws
     * instead.
     */
    public Conversation getOrCreateConversation(String uin) {
        if (Account.parseKey(uin).status == 100 && ZMGameSDK.sIsTestDemo) {
            throw new RuntimeException("getOrCreateRecentlyObject " + uin);
        }

        if (conversations.containsKey(uin)) {
            return conversations.get(uin);
        } else {
            Conversation conversation = new Conversation(uin);
            conversations.put(uin, conversation);
            return conversation;
        }
    }

    public void addRecent(final Conversation conversation) {
        // 保证在主线程进行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addRecentOnMain(conversation);
        } else {
            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    addRecentOnMain(conversation);
                }
            });
        }
    }

    /**
     * Puts the conversation under its hash key, re-sorts with Conversation.compare, then trims the
     * tail down to MAX_SIZE before telling listeners.
     */
    @MainThread
    private void addRecentOnMain(Conversation conversation) {
        recentConversations.put(conversation.getHashKey(), conversation);

        recentConversations.sortByValue(new ValueComparator<Conversation>() {
            @Override
            public int compareValues(Conversation lhs, Conversation rhs) {
                return Conversation.compare(lhs, rhs);
            }
        });

        // Gives the number of entries past the cap: 22 entries give 2 passes, while 20 or fewer
        // give zero or a negative count and nothing is trimmed.
        int removeCount = recentConversations.size() - MAX_SIZE;
        for (int i = 0; i < removeCount; ++i) {
            Conversation last = recentConversations.getLast();
            // The entry is dropped through the conversation itself; the loop only shortens the
            // list if removeFromRecent takes it out of recentConversations.
            last.removeFromRecent();
        }

        notifyListeners();
    }

    public void removeRecent(String uin) {
        if (recentConversations.containsKey(uin)) {
            removeRecent(recentConversations.get(uin));
        }
    }

    public void removeRecent(Conversation conversation) {
        recentConversations.remove(conversation.getHashKey());
        notifyListeners();
    }

    public HashList<String, Conversation> getRecentConversations() {
        return recentConversations;
    }

    public void moveToFront(Conversation conversation) {
        addRecent(conversation);
        conversation.notifyChanged();
    }

    @MainThread
    private void notifyListeners() {
        // Posted even when already on the main thread, so listeners run on a later turn, after the
        // caller's changes are done.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.getAt(i).onDataChanged();
                }
            }
        });
    }

    public int getUnreadCount() {
        int count = 0;
        // Counts only conversations in the recent list, not every conversation in the index.
        int size = recentConversations.size();
        for (int i = 0; i < size; i++) {
            count += recentConversations.getAt(i).getUnreadCount();
        }
        return count;
    }

    public void addListener(String key, DataListener listener) {
        // The listener is called at once, so it shows the current state before later changes
        // arrive.
        listener.onDataChanged();
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    @Override
    public void onMessage(@NonNull MessageExtras extras) {
        // Types 1 and 3 carry a chat message; type 2 carries a chat key in its text and marks that
        // conversation read; other types are ignored.
        switch (extras.getType()) {
            case 1: {
                ChatMessage message = extras.getMessage();
                String subtitle = extras.getSubtitle();
                String from = message.getChatKey();
                // User info is refreshed from the message only when its chat key is set and
                // differs from the subtitle.
                if (!TextUtils.isEmpty(from) && !from.equals(subtitle)) {
                    SDKCore.getInstance().getUserInfoProvider().update(message);
                }

                onMessageReceived(message);
                break;
            }

            case 3:
                onMessageReceived(extras.getMessage());
                break;

            case 2: {
                String uin = extras.getText();
                Conversation conversation = conversations.get(uin);
                if (conversation != null) {
                    conversation.markRead();
                    moveToFront(conversation);
                }

                break;
            }

            default:
                break;
        }
    }

    private boolean isNormalAccount(@NonNull String uin) {
        return Account.parseKey(uin).status != 100;
    }

    public void updateUnread(@NonNull Conversation conversation, int uinUnread) {
        String uin = SDKCore.getInstance().getChatHelper().getCurrentUin();
        // 只记录未读消息数，不累加
        if (!conversation.getHashKey().equals(uin)) {
            conversation.setUnread(uinUnread);
        }
    }

    /**
     * 收到新消息，更新最近联系人显示顺序
     */
    public void onNewMessage(@NonNull ChatMessage message) {
        if (message.isSelf()) {
            return;
        }

        String uin = message.getChatKey();
        if (!isNormalAccount(uin)) return;

        Conversation conversation = getOrCreateConversation(uin);
        conversation.addUnread();
        moveToFront(conversation);
    }

    /**
     * 收到聊天消息推送
     */
    private void onMessageReceived(ChatMessage message) {
        String uin = message.getChatKey();
        if (!isNormalAccount(uin)) return;

        Conversation conversation = getOrCreateConversation(uin);

        // Only a message at least as new replaces the preview: with lastTime 500, a late message
        // at 480 leaves the time and content as they were, though the conversation is still saved
        // and moved to the front.
        if (message.getTime() >= conversation.getLastTime()) {
            conversation.setLastTime(message.getTime());
            conversation.setLastContent(message.getContent().toString());
        }

        SDKCore.getInstance().getPayHelper().getConversationStore().save(conversation);

        moveToFront(conversation);
    }

    public void clear() {
        conversations.clear();
        recentConversations.clear();
    }

    public interface DataListener {
        void onDataChanged();
    }
}
