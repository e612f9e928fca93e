package com.zallarix.zmgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import zmserver.OtherPlayer;

/**
 * The player holds the record button (the first time, the microphone permission is asked);
 * the recording is uploaded and the friend gets where it is, then the message. The friend's voice
 * message comes back the same way: the game fetches its audio, and the player plays it.
 */
public class VoiceMessageTest extends GameTest {
    @Test
    public void voiceMessagesBothWays() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        zmLoginOwned();
        host.play(FRIEND_PANEL + "tap Bob;hold ibtn_record 300;hold ibtn_record 1500");
        assertTrue(host.played());
        assertTrue(host.awaitShown("layout_root_send", true, 5000));
        assertTrue(host.awaitShown("sending", false, 15000));
        PacketReader where = bob.receive(0x41C);
        where.readByte();
        assertEquals(gameUid(), where.readInt());
        JSONObject audio = new JSONObject(where.readUtf8String());
        byte[] recorded = new URL(audio.getString("url")).openStream().readAllBytes();
        assertEquals(audio.getInt("size"), recorded.length);
        PacketReader message = bob.receive(0x410);
        message.readByte();
        message.readInt();
        message.readInt();
        message.readInt();
        JSONObject span = new JSONArray(message.readUtf8String()).getJSONArray(0).getJSONObject(1);
        assertEquals(audio.getString("hash"), span.getString("hash"));

        byte[] spoken = "Bob's voice".getBytes();
        assertEquals(0, bob.sendVoice(gameUid(), spoken, 2000).readByte());
        Path file = Path.of(FileUtils.getDirectory("U_AUDIO"), String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(spoken))));
        for (int i = 0; i < 100 && !Files.exists(file); i++) {
            host.runFor(100);
        }
        assertArrayEquals(spoken, Files.readAllBytes(file));
        // A long press opens the message's menu and does not play it.
        host.play("hold layout_root_rec 1000;back");
        assertTrue(host.played());
        assertFalse(host.awaitShown("imageView_unread", false, 5000));
        host.play("tap layout_root_rec");
        assertTrue(host.played());
        assertTrue(host.awaitShown("imageView_unread", false, 5000));
    }
}
