/*
 * Logs in an owning account, then switches to a second, unowned account, and checks that the
 * cached ownership answer does not carry over to the new uid.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.protocol.GameDlcStateProtocol;
import org.junit.Test;

public class OwnershipCacheTest extends GameTest {
    /** The owned answer is kept for the owner's uid only: the next account on the device is not taken as owning the game. */
    @Test
    public void ownershipIsCachedPerUid() throws Exception {
        int other = server.zmAccount("13800000002", "other123");
        // After the first login the script waits for a logout and then shows the login page again;
        // the account switch below triggers that logout.
        zmLoginOwned("await onLogout;zmLogin");
        assertTrue(GameDlcStateProtocol.isActivated(1));
        host.play("tap iv_float_logo;tap iv_float_logo;tap rl_account;tap changeAccountTv;type accountInputLayout 13800000002;"
                + "type passwordInputLayout other123;tap confirmTv;tap confirmTv");
        assertTrue(host.await("ZMGameNative.onLogout()", 20000));
        host.awaitShown("Forgot password?", 10000);
        host.play("type accountInputLayout 13800000002;type passwordInputLayout other123;tap loginTv;tap agreeTv");
        assertTrue(host.played());
        host.awaitShown("webViewLayout", 10000);
        // The SDK's stored uid is confirmed to be the second account first, so the false result
        // below is about that uid.
        assertEquals(other, SDKCore.getInstance().getConfigStore().uid);
        assertFalse(GameDlcStateProtocol.isActivated(1));
    }
}
