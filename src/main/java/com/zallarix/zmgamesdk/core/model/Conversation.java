/*
 * Holds one chat's unread count, last message time in seconds and last content, plus listeners
 * keyed by string. addListener pushes the current state at once and registers the conversation
 * with the view, so the view can later call release(key). Setters never notify, so callers must
 * call notifyChanged after changing fields. Listeners sit in a ConcurrentHashMap, so notifying
 * while another thread adds or removes one does not throw.
 */
package com.zallarix.zmgamesdk.core.model;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.friend.BaseFriendView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat with one account: unread count, last message and time, and the views that show it.
 */
public class Conversation implements ViewCallback {
    private final String hashKey;
    private int unread = 0;
    private int lastTime = 0;
    private String lastContent = "";
    private final ConcurrentHashMap<String, Listener> listeners = new ConcurrentHashMap<>();

    public Conversation(String hashKey) {
        this.hashKey = hashKey;
    }

    /**
     * Newer conversations first.
     */
    public static int compare(Conversation lhs, Conversation rhs) {
        // Sorts in descending order of lastTime: lhs 100 and rhs 200 give 100, so rhs comes first.
        // For non-negative second values the difference cannot overflow int.
        return rhs.lastTime - lhs.lastTime;
    }

    public String getHashKey() {
        return hashKey;
    }

    public int getUnreadCount() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * Changes only the in-memory count; listeners are not told.
     */
    public void addUnread() {
        unread++;
    }

    public void markRead() {
        unread = 0;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent == null ? "" : lastContent;
    }

    public void removeFromRecent() {
        // Requires SDKCore to be initialized, or getInstance yields nothing to call.
        SDKCore.getInstance().getDataSource().removeRecent(this);
    }

    /**
     * The listener gets the conversation at once, and again on each change.
     */
    public void addListener(String key, BaseFriendView view, Listener listener) {
        if (view != null) {
            view.addCallback(key, this);
        }
        // A second listener under the same key replaces the first.
        listeners.put(key, listener);
        listener.onUpdate(hashKey, this);
    }

    public void removeListener(String key, BaseFriendView view) {
        listeners.remove(key);
    }

    @Override
    public void release(String key) {
        listeners.remove(key);
    }

    public void notifyChanged() {
        for (Listener listener : listeners.values()) {
            listener.onUpdate(hashKey, this);
        }
    }

    public interface Listener {
        void onUpdate(String key, Conversation conversation);
    }
}
