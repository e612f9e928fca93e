/*
 * Drives one game handle through the native calls in their required order (create, initialize,
 * updates around a back press, then startShutdown, shutdown and destroy), checking what update and
 * isDone return at each step.
 */
package com.selrarix.gameframework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game loop's calls into libkeengame, as GameThread makes them, return through the library. */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    @Test
    public void gameRunsUntilShutdownAndHandsBackAnUnusedBackButton() {
        long game = Native.create(new GameActivityParameters(null));
        // Every later call takes this handle, so the test stops here if create gives back 0.
        assertNotEquals(0, game);
        Native.initialize(game);
        assertTrue(Native.update(game));

        Native.handleBackButton(game);
        // The update right after a back press returns false, handing the unused press back; the
        // next update is true again, so the effect lasts one update.
        assertFalse(Native.update(game));
        assertTrue(Native.update(game));

        assertFalse(Native.isDone(game));
        // isDone turns true only once startShutdown has run; shutdown and then destroy come after
        // it.
        Native.startShutdown(game);
        assertTrue(Native.isDone(game));
        Native.shutdown(game);
        Native.destroy(game);
    }
}
