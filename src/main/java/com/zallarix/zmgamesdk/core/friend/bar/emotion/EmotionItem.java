package com.zallarix.zmgamesdk.core.friend.bar.emotion;

/**
 * One emotion of the panel, by its key (the emotion id typed as "#id").
 */
public class EmotionItem {
    private final String key;

    public EmotionItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
