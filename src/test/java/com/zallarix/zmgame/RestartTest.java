package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import com.zallarix.zmgamesdk.R;
import org.junit.Test;

/** A game opened again in the same process: its SDK is set up for the new activity, whose owner logs in and gets the float menu, and the voice window in a room. */
public class RestartTest extends GameTest {
    @Test
    public void gameOpenedAgainLogsInAndGetsItsFloatMenu() throws Exception {
        server.server.markOwned(server.zmAccount(PHONE, PASSWORD), 1);
        host = Host.launch("await handleMenuButton;zmLogin;await onZMLoginSuccess;wait 3000;startCreateGame talk 0 x");
        assertTrue(host.await("action: await handleMenuButton", 20000));
        host.play("restart;type accountInputLayout " + PHONE + ";type passwordInputLayout " + PASSWORD + ";tap loginTv;tap agreeTv");
        assertTrue(host.await("ZMGameNative.onZMLoginSuccess()", 20000));

        assertTrue(host.play("tap iv_float_logo;tap iv_float_logo").played());
        assertSame(host.top(), host.awaitShown("rl_account", 10000).getContext());
        // The closed game's floating room (the room's chat lines) went with its activity.
        assertEquals(1, Host.roots().stream().filter(v -> v instanceof LinearLayout && v.findViewById(R.id.lv) != null).count());
        assertTrue(host.await("ZmgameOnlineNative.onJoinGameResult(true)", 20000));
        host.runFor(500);
        assertSame(host.top(), Host.findShown("rl_mic").getContext());
    }
}
