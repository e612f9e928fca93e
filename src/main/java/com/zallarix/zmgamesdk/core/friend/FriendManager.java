package com.zallarix.zmgamesdk.core.friend;

/**
 * The time the server last opened the friend requests (NsOpenApply), sent back on the next open.
 */
public class FriendManager {
    private static int lastOpenTime = 0;

    public static int getLastOpenTime() {
        return lastOpenTime;
    }

    public static void setLastOpenTime(int time) {
        lastOpenTime = time;
    }
}
