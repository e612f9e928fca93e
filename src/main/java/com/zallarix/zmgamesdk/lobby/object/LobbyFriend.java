/*
 * Wraps a friend id and reads the name, head image and friend status from the SDK data helper on
 * every call, so results follow the current cache.
 */
package com.zallarix.zmgamesdk.lobby.object;

import android.net.Uri;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;

/**
 * 好友
 */
public class LobbyFriend {
    private int friendId = 0; // 好友ID

    public LobbyFriend(int friendId) {
        this.friendId = friendId;
    }
    public int getFriendId() { return friendId; }

    private FriendInfo getFriendInfo() { return SDKCore.getInstance().getDataHelper().getFriend(friendId); }

    public String getName() { return JsonBuilder.encode(getFriendInfo().getName()); }

    public String getHead() {
        Uri uri = getFriendInfo().getHeadUri();
        // Null when the friend has no head URI; otherwise the URI's string form.
        return uri == null ? null : uri.toString();
    }

    public boolean isFriend() { return SDKCore.getInstance().getDataHelper().getFriendCache().isFriend(friendId); }
}
