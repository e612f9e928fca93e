package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import java.util.Date;
import org.junit.Test;

public class UploadTest extends SavesTest {
    static final String PANEL = "tap iv_float_logo;tap iv_float_logo;tap rl_archive;";

    /**
     * The player uploads from the settings panel: with nothing saved yet the game says so; once the
     * game has saved, the save folder goes up under the name the cloud has free, beside the older
     * save, and both are listed.
     */
    @Test
    public void saveFolderGoesUpAndIsListed() throws Exception {
        long now = System.currentTimeMillis();
        Date older = new Date(now - now % 1000 - HOUR);
        server.cloudSave(key(""), zipped("an older save"), older);
        zmLoginOwned();
        // After login the game offers the cloud save to its empty save folder; the player says no.
        assertTrue(host.play("tap rl_left;" + PANEL + "tap rl_upload_to_server").played());
        assertTrue(host.await("toast: There is no save on this device.", 10000));
        long saved = now - now % 1000;
        localSave("level 7", saved);
        // The float menu stays open under the panel.
        assertTrue(host.play("tap rl_archive;tap rl_upload_to_server;tap rl_right;tap rl_right").played());
        assertTrue(host.await("saved " + key("_2"), 20000));
        assertEquals("level 7", unzipped(server.cloudSave(key("_2"))));
        assertEquals("an older save", unzipped(server.cloudSave(key(""))));
        assertTrue(host.play("tap rl_archive;tap rl_download_to_local").played());
        host.runFor(2000);
        assertNotNull(Host.findShown(key("_2") + "\n" + ArchiveDetectManager.formatDate(new Date(saved))));
        assertNotNull(Host.findShown(key("") + "\n" + ArchiveDetectManager.formatDate(older)));
    }
}
