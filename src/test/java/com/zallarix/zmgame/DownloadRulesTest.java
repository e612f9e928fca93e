package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import java.util.Date;
import org.junit.Test;

public class DownloadRulesTest extends SavesTest {
    /**
     * A download whose link breaks off goes on, at the player's retry, from the bytes that came
     * (Range). A later one whose bytes don't match the cloud's CRC-64 covers nothing: the player
     * is offered the retry, and gives up.
     */
    @Test
    public void brokenDownloadResumesAndDamagedOneCoversNothing() throws Exception {
        long now = System.currentTimeMillis();
        localSave("from this device", now - 2 * HOUR);
        server.cloudSave(key(""), zipped("cloud save 1"), new Date(now - now % 1000 - HOUR));
        server.server.archives.breakNextDownload(100);
        zmLoginOwned();
        // The newer cloud save is offered and the player takes it; the download breaks off.
        assertTrue(host.play("tap rl_right;wait 500;tap rl_right").played());
        assertTrue(host.await("broke off after byte 100", 20000));
        assertTrue(host.play("tap rl_right;wait 500;tap rl_right").played());
        assertTrue(host.await("sending " + key("") + " from byte 100", 20000));
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("cloud save 1", localSave());

        Date later = new Date(now - now % 1000);
        server.cloudSave(key(""), zipped("cloud save 2"), later);
        server.server.archives.damageNextDownload();
        assertTrue(host.play(UploadTest.PANEL + "tap rl_download_to_local").played());
        host.runFor(2000);
        View row = Host.findShown(key("") + "\n" + ArchiveDetectManager.formatDate(later));
        ((ListView) row.getParent()).performItemClick(row, 0, 0);
        assertTrue(host.play("tap tv_confirm;wait 500;tap rl_right").played());
        assertTrue(host.await("with a byte changed on the way", 20000));
        assertTrue(host.play("tap btn_left").played());
        host.runFor(1000);
        assertNull(Host.findShown("tv_progress_lable"));
        assertEquals("cloud save 1", localSave());
    }
}
