package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoCoverAfterBuyTest extends SavesTest {
    /** After a login that bought the game the SDK logs in again, finds a newer save in the cloud, and it covers the local one. */
    @Test
    public void newerCloudSaveCoversTheLocalOneAfterPurchase() throws Exception {
        newerSaveInTheCloud();
        zmLogin(PHONE, PASSWORD).play("tap agreeTv");
        // Unpaid, the login opens the pay page; the player buys the game there and the page closes paid.
        host.awaitShown("webView", 20000);
        server.server.markOwned(gameUid(), 1);
        assertTrue(host.play("page zmg_w2cCloseWebview 1;tap rl_right;tap rl_right").played());
        assertTrue(host.await("ZMGameNative.onArchiveDownloadSuccess()", 20000));
        assertEquals("from another device", localSave());
    }
}
