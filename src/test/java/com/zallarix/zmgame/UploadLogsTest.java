package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import zmserver.LogArea;

public class UploadLogsTest extends GameTest {
    /**
     * At login the game asks the log server, which keeps what comes: the scheduled upload of the
     * game's logs, and, as an earlier session left a crash log, that log and the recent logs.
     */
    @Test
    public void logsGoToTheLogServerAtLogin() throws Exception {
        File crashes = RuntimeEnvironment.getApplication().getExternalFilesDir("crash");
        Files.writeString(new File(crashes, "engine_crash.dmp").toPath(), "signal 11 in render");
        Files.writeString(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("log"), "game.log").toPath(), "level 3 loaded");
        long start = System.currentTimeMillis();
        zmLoginOwned();
        host.runFor(5000);
        List<LogArea.Upload> uploads;
        synchronized (server.server) {
            uploads = List.copyOf(server.server.logs.uploads);
        }
        // The scheduled upload: the game's logs, made now.
        LogArea.Upload scheduled = uploads.stream().filter(upload -> !upload.fields.containsKey("tag")).findFirst().get();
        assertTrue(scheduled.files.toString(), scheduled.files.contains("log/game.log"));
        assertTrue(Long.parseLong(scheduled.fields.get("file_generate_time")) >= start);
        // The crash log, then the recent logs of the game's and the SDK's log directories, each
        // tagged as a crash's.
        List<String> crashUploads = uploads.stream().filter(upload -> "Crash".equals(upload.fields.get("tag")))
                .map(upload -> upload.account + " " + upload.fields.get("app_id") + " " + upload.files).collect(Collectors.toList());
        assertEquals(3, crashUploads.size());
        assertTrue(crashUploads.toString(), crashUploads.contains(PHONE + " m2csm [crash/engine_crash.dmp]"));
        assertTrue(crashUploads.toString(), crashUploads.stream().anyMatch(upload -> upload.contains("log/game.log")));
    }
}
