package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import org.junit.Test;

public class PiracyTest extends GameTest {
    /**
     * A player the server takes for a pirated copy is warned when his login finishes: the warning
     * page shows the server's text and counts down; its help button opens the help page instead.
     */
    @Test
    public void piratedCopyIsWarned() throws Exception {
        int uid = server.zmAccount(PHONE, PASSWORD);
        server.server.markOwned(uid, 1);
        server.server.web.markPirated(uid);
        zmLogin(PHONE, PASSWORD).play("tap agreeTv");
        TextView hint = (TextView) host.awaitShown("tv_pirate_hint", 20000);
        assertEquals("This copy of the game is not genuine. Get it from its store.", hint.getText().toString());
        assertTrue(((TextView) Host.findShown("tv_right")).getText().toString().startsWith("Download ("));

        host.play("tap tv_left");
        assertTrue(host.played());
        host.runFor(1000);
        assertTrue(shadowOf(Host.shownPage()).getLastLoadedUrl().contains("/faq/player?gameinfo="));
        assertEquals(null, Host.findShown("tv_pirate_hint"));
    }
}
