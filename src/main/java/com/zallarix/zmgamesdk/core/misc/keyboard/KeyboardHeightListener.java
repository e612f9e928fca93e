/*
 * Callback for the measured soft-keyboard height in pixels, together with the Configuration
 * orientation constant.
 */
package com.zallarix.zmgamesdk.core.misc.keyboard;

public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
