package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import java.util.Date;
import org.junit.Test;

public class DownloadTest extends SavesTest {
    /**
     * The player lists the cloud saves from the settings panel: none at first; then, with three
     * from another device, the newest first with their times. The one picked covers the save on
     * this device, and the game hears of it.
     */
    @Test
    public void pickedCloudSaveCoversTheLocalOne() throws Exception {
        long now = System.currentTimeMillis();
        localSave("from this device", now);
        zmLoginOwned();
        // After login the game offers to upload its save; the player says no.
        assertTrue(host.play("tap rl_left;" + UploadTest.PANEL + "tap rl_download_to_local").played());
        host.runFor(2000);
        // None in the cloud: the panel closes, with no list.
        assertNull(Host.findShown("rl_download_to_local"));
        assertNull(Host.findShown("tv_confirm"));
        String[] names = {key(""), key("_1"), key("_2")};
        String[] rows = new String[3];
        for (int i = 0; i < 3; i++) {
            Date time = new Date(now - now % 1000 - (3 - i) * HOUR);
            server.cloudSave(names[i], zipped("save " + i), time);
            rows[i] = names[i] + "\n" + ArchiveDetectManager.formatDate(time);
        }
        assertTrue(host.play("tap rl_archive;tap rl_download_to_local;tap tv_confirm").played());
        assertTrue(host.await("toast: Please pick a save first.", 5000));
        ListView list = (ListView) Host.findShown(rows[2]).getParent();
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i], ((TextView) list.getAdapter().getView(2 - i, null, list)).getText().toString());
        }
        // The player taps the middle row (its text has two lines, which a script line can't name).
        View picked = Host.findShown(rows[1]);
        list.performItemClick(picked, list.getPositionForView(picked), 0);
        assertTrue(host.play("tap tv_confirm;tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("save 1", localSave());
    }
}
