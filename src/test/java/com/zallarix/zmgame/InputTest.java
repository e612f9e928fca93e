package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player's touches, menu and back keys and a gamepad reach the engine through the activity. */
public class InputTest extends GameTest {
    @Test
    public void touchesKeysAndGamepadReachTheEngine() {
        host = Host.launch("").play("tap 100 200;tap 40 60;key KEYCODE_MENU;gamepad on;key KEYCODE_BUTTON_A;"
                + "gamepad AXIS_X 0.5;gamepad off;key KEYCODE_BACK");
        assertTrue(host.played());

        assertNotNull(host.printed("Native.touchStart(100, 200, 0)"));
        assertNotNull(host.printed("Native.touchStart(40, 60, 0)"));
        assertNotNull(host.printed("Native.touchEnd(0)"));
        assertNotNull(host.printed("Native.handleMenuButton()"));
        // The gamepad (device 7) is told by its descriptor's CRC; KEYCODE_BUTTON_A is 96; the
        // stick's 0.5 is 0.444444 past the dead zone of 0.1.
        assertNotNull(host.printed("NativeGamepadSystem.gamepadAdded(7, 843688866)"));
        assertNotNull(host.printed("NativeGamepadSystem.handleButtonDown(7, 96)"));
        assertNotNull(host.printed("NativeGamepadSystem.handleButtonUp(7, 96)"));
        assertNotNull(host.printed("NativeGamepadSystem.handleAxisMovement(7, AXIS_X, 0.444444, 0)"));
        assertNotNull(host.printed("NativeGamepadSystem.gamepadRemoved(843688866)"));
        // The stand-in hands the back button back: the shell asks before leaving.
        assertTrue(host.await("Native.handleBackButton()", 5000));
        assertTrue(host.await("[player] toast: Exit App?", 5000));
    }
}
