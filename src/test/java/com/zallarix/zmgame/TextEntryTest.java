package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine shows the keyboard, the player types and confirms, the engine reads the text. */
public class TextEntryTest extends GameTest {
    @Test
    public void typedTextIsConfirmedToTheEngine() {
        // At most 5 characters, any of them, a shown field, a text keyboard; then at most 10 in the
        // hidden field, which is zero-sized and still takes the typing.
        host = Host.launch("showKeyboard 5 null false false true 24 -1 -16777216 0 0 400 60 1;await confirmVirtualKeyboardInput;"
                + "hideKeyboard;setKeyboardInput \"\";showKeyboard 10 null false false false 24 -1 -16777216 0 0 400 60 1")
                .play("keyboard heroics;done");
        assertTrue(host.played());
        assertTrue(host.await("Native.confirmVirtualKeyboardInput() reads \"heroi\"", 5000));

        assertTrue(host.await("showKeyboard 10", 5000));
        assertTrue(host.play("keyboard hero;done").played());
        assertTrue(host.await("Native.confirmVirtualKeyboardInput() reads \"hero\"", 5000));
    }
}
