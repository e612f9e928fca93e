package com.zallarix.zmgamesdk.core.friend;

import java.util.HashMap;

/**
 * The values a friend page is opened with, e.g. "hashkey", the key of the chat to show.
 */
public class FriendParams {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
