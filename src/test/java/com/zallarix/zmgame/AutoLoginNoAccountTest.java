/*
 * Launches a fresh host straight into auto login and expects the no-account callback within 20
 * seconds.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoLoginNoAccountTest extends GameTest {
    @Test
    public void freshInstallHasNoAccount() {
        host = Host.launch("autoLogin");
        assertTrue(host.await("ZMGameNative.onAutoLoginNoAccount()", 20000));
    }
}
