package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrialTest extends GameTest {
    /**
     * An account on trial logs in without the game (0x11's test_play_flag) and is in trial mode; once
     * the trial is over, its next login shows the end of the trial, whose button logs it out.
     */
    @Test
    public void trialLoginThenItsEnd() throws Exception {
        int uid = server.zmAccount(PHONE, PASSWORD);
        server.server.markTrial(uid, true);
        host = Host.launch("zmLogin;await onZMLoginSuccess;isTrialEvent;wait 3000;autoLogin;await onLogout;isTrialEvent");
        host.play("type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD + ";tap loginTv;tap agreeTv");
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 20000));
        server.server.markTrial(uid, false);
        assertTrue(host.await("isTrialEvent returned true", 20000));
        host.play("tap logoutTitleTv;tap confirmTv");
        assertTrue(host.await("ZMGameNative.onLogout()", 30000));
        assertTrue(host.await("isTrialEvent returned false", 20000));
    }
}
