package com.zallarix.zmgamesdk.core.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.achievement.FriendAchievementListRequest;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoCache {
    private HashList<String, FriendInfo> friends;
    private HashList<String, FriendNotifier.Listener> listeners;
    private final int maxSize = 20;

    public FriendInfoCache() {
        friends = new HashList<>();
        listeners = new HashList<>();
    }

    /**
     * 替换好友列表（先移除所有好友，再添加）
     */
    public void replaceFriends(@NonNull ArrayList<FriendInfo> list) {
        friends.clear();
        for (int i = 0; i < list.size(); i++) {
            FriendInfo info = list.get(i);
            friends.put(info.getUin(), info);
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
            if (info.getZmId() != 1002 && info.getStatus() != -1) {
                zmIds.add(info.getZmId());
            }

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
    public void addListener(String key, FriendNotifier.Listener listener) {
        listener.onFriendsChanged();
        listeners.put(key, listener);
    }

    /**
     * 移除监听器
     */
    public void removeListener(String key) {
        listeners.remove(key);
    }

    /**
     * 清空好友列表
     */
    public void clear() {
        friends.clear();
    }

    @MainThread
    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.getAt(i).onFriendsChanged();
        }
    }
}
