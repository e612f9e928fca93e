/*
 * Writes ten game logs, launches the game with an engine script that waits and then runs
 * clearLogDirectory, and meanwhile throws an uncaught exception on a named thread. The test checks
 * the crash file's name and first line before the clean-up, then awaits the clean-up in the same
 * launch and lists what is left.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrashTest extends GameTest {
    /**
     * A Java crash on one of the game's threads is written into the crash directory before the
     * device's own handler gets it; the engine's clearLogDirectory keeps the last eight logs.
     */
    @Test
    public void crashIsWrittenAndLogsAreCleared() throws Exception {
        File logs = RuntimeEnvironment.getApplication().getExternalFilesDir("log");
        // Ten logs, days 10 to 19, so keeping eight must remove exactly two.
        for (int day = 10; day < 20; day++) {
            Files.writeString(new File(logs, "game_202601" + day + ".log").toPath(), "day " + day);
        }
        host = Host.launch("wait 2000;clearLogDirectory");
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("level 3 has no exit");
        }, "level loader");
        thread.start();
        // Joining lets the thread's uncaught handler finish before the test waits for the crash
        // line.
        thread.join();
        assertTrue(host.await("[player] crash in level loader: java.lang.IllegalStateException: level 3 has no exit", 5000));
        File[] crashes = FileUtils.getDirectory("CRASH_LOG", false).listFiles();
        // One thread threw once, so exactly one crash file is expected.
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName(), crashes[0].getName().startsWith("Stack-[sdkver 2.070]-"));
        String crash = Files.readString(crashes[0].toPath());
        assertTrue(crash, crash.startsWith("Crash in Thread (" + thread.getId() + ") sdkVersion:2.070\n")
                && crash.contains("java.lang.IllegalStateException: level 3 has no exit"));

        assertTrue(host.await("action: clearLogDirectory", 10000));
        // Lets the host run on after the action is heard, before the folder is listed.
        host.runFor(500);
        String[] left = logs.list();
        // File.list returns names in no fixed order, so they are sorted before comparing.
        Arrays.sort(left);
        // The two lowest days sort first and are the ones expected gone.
        assertArrayEquals(new String[]{"game_20260112.log", "game_20260113.log", "game_20260114.log", "game_20260115.log",
                "game_20260116.log", "game_20260117.log", "game_20260118.log", "game_20260119.log"}, left);
    }
}
