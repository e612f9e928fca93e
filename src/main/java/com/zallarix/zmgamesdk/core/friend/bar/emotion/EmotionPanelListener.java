package com.zallarix.zmgamesdk.core.friend.bar.emotion;

import com.zallarix.zmgamesdk.core.friend.bar.CCEditText;

/**
 * The chat bar an emotion panel types into.
 */
public interface EmotionPanelListener {
    CCEditText getEditText();

    void deleteLastChar();
}
