package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoCoverTest extends SavesTest {
    /** After login the game finds a newer save in the cloud; the player lets it cover the one on the device. */
    @Test
    public void newerCloudSaveCoversTheLocalOne() throws Exception {
        newerSaveInTheCloud();
        zmLoginOwned();
        assertTrue(host.play("tap rl_right;tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("from another device", localSave());
    }
}
