package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.junit.Test;

public class ArchiveADownloadTest extends SavesTest {
    /**
     * System A's settings panel downloads the cloud save: with none there the game says so; once
     * another device has left a newer one, it covers the save on this device.
     */
    @Test
    public void cloudSaveCoversTheLocalOne() throws Exception {
        systemA();
        long now = System.currentTimeMillis();
        localSave("from this device", now - HOUR);
        zmLoginOwned();
        assertTrue(host.play(UploadTest.PANEL + "tap rl_download_to_local").played());
        assertTrue(host.await("toast: There is no save in the cloud.", 10000));
        server.cloudSave(key(""), zipped("from another device"), new Date(now - now % 1000));
        assertTrue(host.play("tap rl_archive;tap rl_download_to_local;tap rl_right;wait 500;tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("from another device", localSave());
    }
}
