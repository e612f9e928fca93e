package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreshInstallSaveTest extends SavesTest {
    /** On a fresh install the game's save folder is empty: the check offers the newest of the cloud saves, which covers the folder. */
    @Test
    public void freshInstallGetsTheNewestCloudSave() throws Exception {
        cloudSaves(server.zmAccount(PHONE, PASSWORD), new String[] {"lvl 0", "lvl 40", "lvl 2"}, 200, 20, 60);
        zmLoginOwned();
        assertTrue(host.play("tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("lvl 40", localSave());
    }
}
