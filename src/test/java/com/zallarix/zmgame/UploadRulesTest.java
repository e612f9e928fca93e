package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

public class UploadRulesTest extends SavesTest {
    /**
     * An upload of which the server refuses a part goes on, at the player's retry, from the parts
     * the server lists. A later one is ended by a logout while its parts are under way.
     */
    @Test
    public void refusedUploadResumesAndLogoutEndsOne() throws Exception {
        StringBuilder big = new StringBuilder();
        Random random = new Random(21);
        while (big.length() < 800_000) {
            big.append((char) ('0' + random.nextInt(64)));
        }
        localSave(big.toString(), System.currentTimeMillis());
        server.server.archives.refusePart(3);
        zmLoginOwned();
        // With no save in the cloud the game offers to upload its own, in four parts.
        assertTrue(host.play("tap rl_right").played());
        assertTrue(host.await("part 3 refused", 20000));
        // Once the upload has failed, the player retries (the retry page, then the size prompt).
        assertTrue(host.play("tap rl_right").played());
        server.server.archives.refusePart(0);
        assertTrue(host.play("wait 500;tap rl_right").played());
        assertTrue(host.await("parts [1, 2, 4] listed", 20000));
        assertTrue(host.await("saved " + key(""), 20000));
        assertEquals(big.toString(), unzipped(server.cloudSave(key(""))));

        localSave("level 9", System.currentTimeMillis());
        server.server.archives.holdTransfers(true);
        server.zmAccount("13800000002", "other123");
        assertTrue(host.play(UploadTest.PANEL + "tap rl_upload_to_server;tap rl_right;wait 500;tap rl_right;wait 1000"
                + ";tap rl_account;tap changeAccountTv;type accountInputLayout 13800000002;type passwordInputLayout other123"
                + ";tap confirmTv;tap confirmTv").played());
        assertTrue(host.await("ZMGameNative.onLogout()", 20000));
        server.server.archives.holdTransfers(false);
        host.runFor(3000);
        assertNull(Host.findShown("tv_progress_lable"));
        assertNull(server.cloudSave(key("_2")));
    }
}
