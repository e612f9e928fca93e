package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** Preferences the engine sets are there for it after the game is closed and opened again. */
public class PreferencesTest extends GameTest {
    @Test
    public void preferencesLastAcrossARestart() {
        // The first game waits for the menu button; the player closes it instead, and the next
        // game plays on from there.
        host = Host.launch("setPreference name hero;setPreference volume 0.5;await handleMenuButton;"
                + "isPreferenceSet name;isPreferenceSet level;getPreference name none;getPreference volume 0");
        assertTrue(host.await("action: await handleMenuButton", 20000));
        host.play("restart");
        assertTrue(host.played());

        assertTrue(host.await("getPreference returned 0.5", 10000));
        assertEquals(Arrays.asList("[keengame] isPreferenceSet returned true", "[keengame] isPreferenceSet returned false"),
                host.printedLines("isPreferenceSet returned"));
        assertNotNull(host.printed("getPreference returned hero"));
    }
}
