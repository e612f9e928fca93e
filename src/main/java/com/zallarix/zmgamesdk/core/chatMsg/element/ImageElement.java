/*
 * Image or emotion piece of a message, type 2, whose span draws a gif that the SDK's emotion
 * manager looks up by path.
 */
package com.zallarix.zmgamesdk.core.chatMsg.element;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.chatMsg.misc.EmotionManager;
import com.zallarix.zmgamesdk.core.chatMsg.misc.GifView;
import com.zallarix.zmgamesdk.core.chatMsg.misc.TwoPhaseGifView;
import com.zallarix.zmgamesdk.core.chatMsg.span.GifSpan;

/**
 * 图片消息体
 */
public class ImageElement extends Element {

    // 图片的路径
    private String path;
    // 是否含自定义表情
    private boolean animated = false;

    public ImageElement() {
        super(2);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    protected Object createSpan() {
        EmotionManager manager = SDKCore.getInstance().getEmotionManager();
        // An animated path that the manager knows gets a two-phase gif; every other case uses the
        // manager's cached gif for the path.
        if (animated && manager.containsEmotion(path)) {
            TwoPhaseGifView gifView = manager.createTwoPhaseGif(path);
            if (gifView != null) {
                return new GifSpan(gifView);
            }
        } else {
            GifView gif = SDKCore.getInstance().getEmotionManager().getCachedGif(path);
            if (gif != null) {
                return new GifSpan(gif);
            }
        }
        // Reached when the chosen lookup gives null; an animated emotion whose two-phase gif fails
        // does not fall back to the cached gif.
        return null;
    }
}
