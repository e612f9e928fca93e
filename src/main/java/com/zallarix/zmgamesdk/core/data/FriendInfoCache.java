/*
 * Caches the friend list by each friend's hash key and keeps a separate list of friend requests,
 * calling every registered Listener synchronously when either changes. setFriends and refresh also
 * request achievement data for the cached friends in batches of at most maxSize uids.
 */
package com.zallarix.zmgamesdk.core.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.achievement.FriendAchievementListRequest;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoCache {
    private HashList<String, FriendInfo> friends;
    private HashList<String, Listener> listeners;
    private ArrayList<FriendInfo> requests = new ArrayList<>();
    private final int maxSize = 20;

    public FriendInfoCache() {
        friends = new HashList<>();
        listeners = new HashList<>();
    }

    /**
     * 替换好友列表（先移除所有好友，再添加）
     */
    public void setFriends(@NonNull ArrayList<FriendInfo> list) {
        // The old list is cleared first, so friends missing from the new list drop out.
        friends.clear();
        for (int i = 0; i < list.size(); i++) {
            FriendInfo info = list.get(i);
            friends.put(info.getHashKey(), info);
        }

        notifyListeners();
        requestAchievements();
    }

    /**
     * 缓存中是否包含某个好友
     */
    public boolean contains(String uin) {
        return friends.containsKey(uin);
    }

    /**
     * 获取好友列表
     */
    public HashList<String, FriendInfo> getFriends() {
        return friends;
    }

    /**
     * 请求成就信息，每次最多只请求20个
     */
    public void requestAchievements() {
        List<Integer> zmIds = new ArrayList<>();

        for (int i = 0; i < friends.size(); i++) {
            FriendInfo info = friends.getAt(i);
            // Friends with uid 1002 or status -1 are left out of the requests.
            if (info.getUid() != 1002 && info.getStatus() != -1) {
                zmIds.add(info.getUid());
            }

            // Sends a batch each time 20 uids gather: 45 eligible friends give requests of 20,
            // then 20, then the remaining 5 below.
            if (zmIds.size() >= maxSize) {
                FriendAchievementListRequest.send(SDKCore.getInstance(), zmIds);
                zmIds.clear();
            }
        }

        if (zmIds.size() > 0) {
            FriendAchievementListRequest.send(SDKCore.getInstance(), zmIds);
        }
    }

    /**
     * 删除好友
     *
     * @param uin 用户账号
     */
    public void removeFriend(String uin) {
        friends.remove(uin);
        notifyListeners();
    }

    /**
     * 注册监听器
     */
    public void addListener(String key, Listener listener) {
        // The listener is called at once, so a new listener sees the current list before any
        // change.
        listener.onFriendsChanged();
        listeners.put(key, listener);
    }

    /**
     * 移除监听器
     */
    public void removeListener(String key) {
        listeners.remove(key);
    }

    public boolean isFriend(int uid) {
        // Looks up the key made by Account.makeKey(0, uid), so only friends stored under that same
        // key form are found.
        return contains(Account.makeKey(0, uid));
    }

    /**
     * The friend of this uid, or null if the user is no friend.
     */
    public FriendInfo get(int uid) {
        return friends.get(Account.makeKey(0, uid));
    }

    /**
     * A friend whose details changed: the list is shown again.
     */
    public void update(FriendInfo info) {
        // Only a friend already in the cache triggers a notice; the stored entry is not replaced
        // by info.
        if (contains(info.getHashKey())) {
            notifyListeners();
        }
    }

    /**
     * The users who asked to become friends.
     */
    public void setRequests(@NonNull ArrayList<FriendInfo> list) {
        // The list is copied, so later changes to the caller's list do not reach the cache.
        requests = new ArrayList<>(list);
        notifyListeners();
    }

    public ArrayList<FriendInfo> getRequests() {
        return requests;
    }

    /**
     * Shows the list again and asks for the friends' achievements.
     */
    public void refresh() {
        notifyListeners();
        requestAchievements();
    }

    /**
     * 清空好友列表
     */
    public void clear() {
        // Listeners are not notified and stay registered.
        friends.clear();
        requests.clear();
    }

    @MainThread
    public void notifyListeners() {
        // Runs the listeners on the calling thread, in index order.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.getAt(i).onFriendsChanged();
        }
    }

    public interface Listener {
        void onFriendsChanged();
    }
}
