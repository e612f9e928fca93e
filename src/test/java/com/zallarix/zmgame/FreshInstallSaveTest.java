package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.junit.Test;

public class FreshInstallSaveTest extends SavesTest {
    /** On a fresh install the game's save folder is empty: the check offers the newest of the cloud saves, which covers the folder. */
    @Test
    public void freshInstallGetsTheNewestCloudSave() throws Exception {
        long now = System.currentTimeMillis();
        String[] suffixes = {"", "_1", "_2"};
        int[] minutesOld = {200, 20, 60};
        for (int i = 0; i < 3; i++) {
            server.cloudSave(key(suffixes[i]), zipped(i == 1 ? "lvl 40" : "lvl " + i), new Date(now - now % 1000 - minutesOld[i] * 60_000L));
        }
        zmLoginOwned();
        assertTrue(host.play("tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("lvl 40", localSave());
    }
}
