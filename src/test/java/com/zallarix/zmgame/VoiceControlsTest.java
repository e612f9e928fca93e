package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import zmserver.OtherPlayer;

public class VoiceControlsTest extends GameTest {
    /**
     * In the game's room, with the other player in its voice group: listen starts the call, then
     * the mic goes on and off and listen off, as the window shows; a headset takes the sound off
     * the speaker, and a phone call pauses the voice call until it ends.
     */
    @Test
    public void controlsTheEngine() throws Exception {
        try (OtherPlayer ann = otherPlayer("13800000002")) {
            zmLoginOwned("startCreateGame talk 0 x");
            assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 30000));
            int room = server.server.rooms.roomOf(gameUid()).id;
            assertEquals(0, ann.enterRoom(room, ""));
            assertEquals(0, ann.enterVoiceGroup(room));
            engineDoes("tap rl_listen_in", "[voice engine] playback on");
            assertTrue(host.await("[voice engine] in the call", 1000));
            host.runFor(500);
            assertTrue(checked("tbtn_listen_in"));
            assertFalse(checked("tbtn_mic"));
            AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
            assertTrue(audio.isSpeakerphoneOn());

            // A touch the system takes back (cancelled) is no tap: the mic stays off.
            View mic = Host.findShown("rl_mic");
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            host.runFor(500);
            assertEquals(0, host.count("[voice engine] microphone on"));
            assertFalse(checked("tbtn_mic"));

            engineDoes("tap rl_mic", "[voice engine] microphone on");
            assertTrue(checked("tbtn_mic"));
            engineDoes("tap rl_mic", "[voice engine] microphone off");
            assertFalse(checked("tbtn_mic"));
            engineDoes("tap rl_listen_in", "[voice engine] playback off");
            assertFalse(checked("tbtn_listen_in"));

            assertTrue(host.play("headset in;wait 500").played());
            assertFalse(audio.isSpeakerphoneOn());
            assertTrue(host.play("headset out;wait 500").played());
            assertTrue(audio.isSpeakerphoneOn());

            engineDoes("call ringing", "[voice engine] call paused");
            engineDoes("call idle", "[voice engine] call resumed");
        }
    }

    /** The player's action, then the engine's line (once more than before it). */
    private void engineDoes(String action, String line) {
        int before = host.count(line);
        assertTrue(host.play(action).played());
        assertTrue(action, host.await(line, before + 1, 15000));
        host.runFor(300);
    }

    private static boolean checked(String box) {
        return ((CheckBox) Host.findShown(box)).isChecked();
    }
}
