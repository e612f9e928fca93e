package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GiftTest extends GameTest {
    /**
     * Before login the reservation gift and the ZM box are not the player's; after the login of an
     * account that has both, they are. Each check is heard once.
     */
    @Test
    public void giftsBeforeAndAfterLogin() throws Exception {
        int uid = server.zmAccount(PHONE, PASSWORD);
        server.server.markOwned(uid, 1);
        server.server.markReserved(uid);
        server.server.markGiftReceived(uid, "m2csm_zm");
        host = Host.launch("startCheckGift;startCheckZMBox;await onZMBoxFail;zmLogin;await onZMLoginSuccess;startCheckGift;startCheckZMBox");
        host.play("type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD + ";tap loginTv;tap agreeTv");
        assertTrue(host.await("ZMGameNative.onGiftFail()", 20000));
        assertTrue(host.await("ZMGameNative.onZMBoxSuccess()", 30000));
        assertTrue(host.await("ZMGameNative.onGiftSuccess()", 1000));
        host.runFor(1000);
        assertEquals(1, host.count("ZMGameNative.onZMBoxFail()"));
    }
}
