package com.zallarix.frame;

/**
 * Stand-in for the vendor's per-frame hook (com.zallarix.frame; no registry serves it and nothing
 * in the tree says what it does). ZMGameSDK.updateFrame calls it; it does nothing.
 */
public class FrameUpdater {
    public static void update() {
    }
}
