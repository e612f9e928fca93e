package com.zallarix.zmgame;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, not a test (surefire runs it only when named, see README): launches the manifest's
 * launcher activity on the host (Host) with the engine stand-in, which plays the script named by
 * -Dkeengame.script, while the player plays -Dplayer.script (a file, or actions separated by ';');
 * runs for -Dkeengame.seconds (default 10) and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostClock.class, HostPage.class, HostMicrophone.class, HostMemory.class, HostAudio.class})
public class StartGame {
    @Test
    public void run() throws Exception {
        Host host = Host.launch();
        String player = System.getProperty("player.script");
        if (player != null) {
            host.play(Files.isRegularFile(Path.of(player)) ? Files.readString(Path.of(player)) : player);
        }
        host.runFor(1000 * Long.getLong("keengame.seconds", 10));
        host.close();
    }
}
