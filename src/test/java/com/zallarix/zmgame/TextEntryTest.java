package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine shows the keyboard, the player types and confirms, the engine reads the text. */
public class TextEntryTest extends GameTest {
    @Test
    public void typedTextIsConfirmedToTheEngine() {
        // At most 5 characters, any of them, a shown field, a text keyboard.
        host = Host.launch("showKeyboard 5 null false false true 24 -1 -16777216 0 0 400 60 1").play("keyboard heroics;done");
        assertTrue(host.played());

        assertTrue(host.await("Native.confirmVirtualKeyboardInput() reads \"heroi\"", 5000));
    }
}
