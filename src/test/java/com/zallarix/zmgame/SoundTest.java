package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Music plays from the assets (or the fallback), and the game's sound stream runs with the activity. */
public class SoundTest extends GameTest {
    @Test
    public void musicPlaysAndSoundPausesWithTheGame() throws Exception {
        host = Host.launch("MusicPlayer.staticPlay music/theme.wav null true;wait 200;MusicPlayer.staticIsPlaying;"
                + "MusicPlayer.staticSetVolume 0.5;MusicPlayer.staticStop;MusicPlayer.staticIsPlaying;"
                + "MusicPlayer.staticPlay music/missing.wav music/theme.wav true;wait 200;MusicPlayer.staticIsPlaying")
                .play("wait 1500;home;wait 1000;return;wait 1000;home;wait 500;return");
        assertTrue(host.played());
        host.runFor(1000);

        assertEquals(Arrays.asList(true, false, true), host.printedLines("MusicPlayer.staticIsPlaying returned").stream()
                .map(line -> line.endsWith("true")).collect(Collectors.toList()));
        // The volume set holds for the player the game makes after the background.
        Object music = ReflectionHelpers.getStaticField(Class.forName("com.selrarix.gameframework.MusicPlayer"), "s_instance");
        MediaPlayer player = ReflectionHelpers.getField(music, "m_player");
        assertEquals(0.5f, ((ShadowMediaPlayer) Shadow.extract(player)).getLeftVolume(), 0);
        // The sound stream stops while the game is in the background and goes on after. A buffer the
        // audio thread began before the pause, or filled as the resume woke it, may come between the
        // counts: a few of 512 samples, against the 88,200 a second that the background would add.
        List<Long> paused = samples("Native.onPause()");
        List<Long> resumed = samples("Native.onResume()");
        assertTrue(paused.get(0) > 0);
        assertTrue(resumed.get(1) - paused.get(0) < 88200 / 4);
        assertTrue(paused.get(1) - resumed.get(1) > 88200 / 4);
        assertTrue(resumed.get(2) - paused.get(1) < 88200 / 4);
        assertTrue(host.printed("Native.onSaveInstanceState()") != null);
    }

    private List<Long> samples(String call) {
        return host.printedLines(call).stream().map(line -> Long.parseLong(line.replaceAll("\\D*(\\d+) audio.*", "$1")))
                .collect(Collectors.toList());
    }
}
