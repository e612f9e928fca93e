package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.junit.Test;

public class ArchiveAUploadTest extends SavesTest {
    /** System A's settings panel uploads the save folder over the older cloud save, as the player confirms. */
    @Test
    public void saveFolderGoesUpOverTheOlderOne() throws Exception {
        systemA();
        long now = System.currentTimeMillis();
        server.cloudSave(key(""), zipped("an older save"), new Date(now - now % 1000 - HOUR));
        localSave("level 7", now);
        zmLoginOwned();
        assertTrue(host.play(UploadTest.PANEL + "tap rl_upload_to_server;tap rl_right;wait 500;tap rl_right").played());
        assertTrue(host.await("saved " + key(""), 20000));
        assertEquals("level 7", unzipped(server.cloudSave(key(""))));
    }
}
