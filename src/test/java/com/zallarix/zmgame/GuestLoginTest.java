/*
 * Launches a guest login, agrees to the terms and expects the success callback within 20 s.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuestLoginTest extends GameTest {
    @Test
    public void guestLoginSucceeds() {
        host = Host.launch("guestLogin").play("tap agreeTv");
        assertTrue(host.await("ZMGameNative.onGuestLoginSuccess()", 20000));
    }
}
