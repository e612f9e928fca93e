package com.zallarix.cc.uploadloglib.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallarix.cc.uploadloglib.upload.LogUploader;
import com.zallarix.zmgamesdk.core.misc.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import zmserver.LogArea;
import zmserver.TestServer;

/**
 * The log upload's rules against the log server: whether a crash upload goes when the server wants
 * no logs, and the scheduled upload's schedule and size limit.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Rule
    public TestServer server = new TestServer();
    private File logDir;

    @Before
    public void setUp() throws Exception {
        logDir = Files.createTempDirectory("logs").toFile();
    }

    private File log(String name, int size, long modified) throws Exception {
        File file = new File(logDir, name);
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(modified);
        return file;
    }

    /** The uploads the server has kept, once there are count of them (at most 10 s). */
    private List<LogArea.Upload> uploads(int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (server.server) {
                if (server.server.logs.uploads.size() >= count) {
                    return new ArrayList<>(server.server.logs.uploads);
                }
            }
            Thread.sleep(100);
        }
        synchronized (server.server) {
            return new ArrayList<>(server.server.logs.uploads);
        }
    }

    @Test
    public void crashLogsGoWhenTheServerWantsThemOrTheUploadIsForced() throws Exception {
        log("a.log", 16, System.currentTimeMillis());
        File archives = Files.createTempDirectory("archives").toFile();
        server.server.logs.want("acct", false);

        assertTrue(LogUploader.forProject("game").withFiles(archives, false)
                .upload("acct", "1.0", 5 * 1024 * 1024, false, new String[]{logDir.getPath()}));
        assertTrue(LogUploader.forProject("game").withFiles(archives, false)
                .upload("acct", "1.0", 5 * 1024 * 1024, true, new String[]{logDir.getPath()}));
        Thread.sleep(1000);
        List<LogArea.Upload> uploads = uploads(1);
        assertEquals(1, uploads.size());
        assertEquals("acct", uploads.get(0).account);
        assertEquals("game", uploads.get(0).fields.get("app_id"));
        assertEquals("Crash", uploads.get(0).fields.get("tag"));
        assertEquals(List.of(logDir.getName() + "/a.log"), uploads.get(0).files);

        // Nothing to send: nothing starts.
        assertFalse(LogUploader.forProject("game").upload("acct", "1.0", 0, true,
                new String[]{new File(logDir, "missing").getPath()}));
    }

    /**
     * The scheduled upload goes at once, then on its first scheduled trigger, then not again
     * within five minutes. It takes the newest logs within its size limit and says when it was made.
     */
    @Test
    public void scheduledUploadKeepsItsScheduleAndSizeLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileUtils.initDirectories(app);
        long now = System.currentTimeMillis();
        log("monday.log", 3000, now - 3 * 86_400_000L);
        log("tuesday.log", 2000, now - 2 * 86_400_000L);
        log("wednesday.log", 2000, now - 86_400_000L);

        AutoUploadScheduler scheduler = new AutoUploadScheduler(app, AutoUploadScheduler.createCallback(4500, logDir.getPath(), "game"));
        scheduler.register("game", "acct", 5 * 60_000);
        scheduler.uploadNow();
        List<LogArea.Upload> uploads = uploads(1);
        assertEquals(1, uploads.size());
        assertEquals(List.of(logDir.getName() + "/wednesday.log", logDir.getName() + "/tuesday.log"), uploads.get(0).files);
        assertTrue(Long.parseLong(uploads.get(0).fields.get("file_generate_time")) >= now);
        Thread.sleep(500);

        // The alarm fires for the first time, then another trigger comes a moment later.
        app.sendBroadcast(new Intent("com.zallarix.cc.schedule.ALARM"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, uploads(2).size());
        Thread.sleep(500);
        app.sendBroadcast(new Intent("com.zallarix.cc.uploadloglib.autoUpload.schedule"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        assertEquals(2, uploads(2).size());
    }
}
