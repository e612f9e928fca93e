package com.zallarix.zmgame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnpaidRoomReplyTest extends GameTest {
    /** A guest, who has not passed the pay check, shows and hides the room's chat bar with Reply: the float logo stays hidden. */
    @Test
    public void replyLeavesTheFloatLogoHidden() {
        host = Host.launch("guestLogin;await onLogin;wait 3000;startCreateGame solo 0 x;await onJoinGameResult;startCheckPayment 0");
        host.play("tap agreeTv");
        assertTrue(host.await("ZMGameNative.onPayFail(0)", 30000));
        assertTrue(host.play("tap btn_sdk_float_tool_reply").played());
        assertTrue(host.awaitShown("edit_msg", true, 10000));
        assertNull(Host.findShown("iv_float_logo"));
        assertTrue(host.play("tap btn_sdk_float_tool_reply").played());
        assertTrue(host.awaitShown("edit_msg", false, 10000));
        assertNull(Host.findShown("iv_float_logo"));
    }
}
