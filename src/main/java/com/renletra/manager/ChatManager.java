package com.renletra.manager;

import android.content.Context;

import com.renletra.selection.PhotoRepository;
import com.renletra.widget.bar.ChatFootBar;

/**
 * What the forum page's reply bar and its photo pickers share: the chosen pictures and the bar on
 * screen. active is set while a forum page is open.
 */
public class ChatManager {
    private static final ChatManager instance = new ChatManager();
    private static CloseListener closeListener = null;
    private final PhotoRepository photoRepository = new PhotoRepository();
    private ChatFootBar footBar = null;
    public boolean active = false;

    public static ChatManager getInstance() {
        return instance;
    }

    public static ChatManager getInstance(Context context) {
        return instance;
    }

    /**
     * Told when a forum page closes; none unless one is set.
     */
    public static CloseListener getCloseListener() {
        return closeListener;
    }

    public PhotoRepository getPhotoRepository() {
        return photoRepository;
    }

    public void setFootBar(ChatFootBar footBar) {
        this.footBar = footBar;
    }

    public ChatFootBar getFootBar() {
        return footBar;
    }

    /**
     * The page closed: nothing stays chosen.
     */
    public void reset() {
        photoRepository.clear();
        active = false;
    }

    public interface CloseListener {
        void onClose();
    }
}
