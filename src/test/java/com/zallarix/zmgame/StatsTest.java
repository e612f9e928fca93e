package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.misc.FileUtils;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.Test;

public class StatsTest extends GameTest {
    /**
     * The game's reports reach the server encrypted with the key it handed out, which it decrypts
     * them with: the launch, and the share the player opens. Asked for the voice engine's
     * data-stat files of a day, the game sends that day's and keeps the others.
     */
    @Test
    public void reportsAndDataStatsReachTheServer() throws Exception {
        zmLoginOwned().play("tap iv_float_logo;tap iv_float_logo;tap rl_share");
        assertTrue(host.played());
        host.runFor(2000);
        assertEquals(1, server.server.stats.reports("\ta_start_m2csm_5.2\t").size());
        assertEquals(1, server.server.stats.reports("\tc_event_m2csm_5.2\t1\tSDK_share\t").size());

        File dir = FileUtils.getDirectory("LOG_DYMEDIASDK_LOG", true);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File sent = new File(dir, "data_stat" + today + "101500_" + gameUid() + ".log");
        File kept = new File(dir, "data_stat20200101101500_" + gameUid() + ".log");
        Files.writeString(sent.toPath(), "jitter 3");
        Files.writeString(kept.toPath(), "jitter 9");
        server.server.stats.askDataStat(gameUid(), (int) (System.currentTimeMillis() / 1000));
        host.runFor(2000);
        synchronized (server.server) {
            assertEquals(Map.of(sent.getName(), "jitter 3"), server.server.stats.dataStats);
        }
        assertFalse(sent.exists());
        assertTrue(kept.exists());
    }
}
