package com.zallarix.zmgamesdk.core.manager;

/**
 * Keys the friend pages share.
 */
public class FriendConstants {
    /**
     * The recent-chat row that stands for the pending friend requests; no user has this key.
     */
    public static final String PLACEHOLDER_KEY = "1&friend_request";
}
