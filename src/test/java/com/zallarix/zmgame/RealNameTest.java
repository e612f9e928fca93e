package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;

public class RealNameTest extends GameTest {
    /**
     * With the real-name check on, the ZM login asks for the real name (0x27), takes it after an
     * invalid ID number (0x28) and then succeeds; the float menu's real-name page shows the masked ID.
     */
    @Test
    public void realNameAskedThenShown() throws Exception {
        server.server.login.functions.add("cre");
        server.server.markOwned(server.zmAccount(PHONE, PASSWORD), 1);
        zmLogin(PHONE, PASSWORD).play("tap agreeTv;wait 2000;tap agreeTv;type nameInputLayout 张三;type idInputLayout 110105199003071230;tap agreeTv");
        assertTrue(host.await("toast: The ID number is not valid, or you are under 18.", 20000));
        host.play("type idInputLayout 110105199003071239;tap agreeTv;tap confirmTv");
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 20000));
        host.play("tap iv_float_logo;tap iv_float_logo;tap rl_more;tap Real name");
        assertTrue(host.played());
        host.runFor(1500);
        assertEquals("1****************9", ((TextView) host.awaitShown("zm_sdk_hide_id_card_tv", 10000)).getText().toString());
    }
}
