package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import android.view.View;
import android.view.ViewParent;

import com.zallarix.zmgamesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emotion panel of the friend chats. It types into the chat bar that registered last, and
 * shows in that bar's face area (rl_face).
 */
public class EmojiManager {
    private static final EmojiManager instance = new EmojiManager();
    private final List<EmotionPanelListener> listeners = new ArrayList<>();
    private View panelView = null;
    private EmotionPanel panel = null;

    public static EmojiManager getInstance() {
        return instance;
    }

    /**
     * A bar registered again becomes the last one.
     */
    public void addListener(EmotionPanelListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void showPanel() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).getEditText().getWindowToken() == null) {
                listeners.remove(i);
            }
        }
        if (listeners.isEmpty()) {
            return;
        }
        EmotionPanelListener listener = listeners.get(listeners.size() - 1);
        View faceView = findFaceView(listener.getEditText());
        if (faceView == null) {
            return;
        }
        if (faceView != panelView) {
            panelView = faceView;
            panel = new EmotionPanel(faceView);
        }
        panel.setListener(listener);
        panel.setHeight(faceView.getResources().getDimensionPixelSize(R.dimen.zm_sdk_emoj_window_height));
    }

    public void hidePanel() {
        if (panel != null) {
            panel.hide();
        }
    }

    /**
     * The face area of the bar around the text field.
     */
    private static View findFaceView(View editText) {
        ViewParent parent = editText.getParent();
        while (parent instanceof View) {
            View faceView = ((View) parent).findViewById(R.id.rl_face);
            if (faceView != null) {
                return faceView;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
