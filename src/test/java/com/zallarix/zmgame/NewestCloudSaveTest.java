package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewestCloudSaveTest extends SavesTest {
    /**
     * After switching account the check offers the other account's cloud save in place of the
     * local one: the newest of its three, though their heads are answered out of time order.
     */
    @Test
    public void newestCloudSaveIsOfferedAfterSwitchingAccount() throws Exception {
        localSave("from this device", System.currentTimeMillis());
        int other = server.zmAccount("13800000002", "other123");
        server.server.markOwned(other, 1);
        cloudSaves(other, new String[] {"save 0", "save 1", "save 2"}, 200, 60, 20);
        server.server.archives.answerHeadsInOrder(key(other, ""), key(other, "_2"), key(other, "_1"));
        zmLoginOwned("await onLogout;autoLogin");
        // The player says no to uploading his save, then switches to the other account (whose terms he agrees to).
        assertTrue(host.play("tap rl_left;tap iv_float_logo;tap iv_float_logo;tap rl_account;tap changeAccountTv;type accountInputLayout "
                + "13800000002;type passwordInputLayout other123;tap confirmTv;tap confirmTv;tap agreeTv").played());
        assertTrue(host.await("ZMGameNative.onAutoLoginSuccess()", 30000));
        assertTrue(host.play("tap rl_right;tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("save 2", localSave());
    }
}
