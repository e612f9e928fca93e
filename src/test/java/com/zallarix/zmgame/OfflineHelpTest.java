package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import org.junit.Test;

public class OfflineHelpTest extends GameTest {
    /**
     * Logged out, as the game's nodes are down: the connection-failure page's help opens the
     * general help page from the web server, with the game's own fixed game info.
     */
    @Test
    public void connectionFailureOffersHelp() {
        server.server.node().stop();
        server.server.backupNode().stop();
        zmLogin(PHONE, PASSWORD);
        assertEquals("Connection failed", ((TextView) host.awaitShown("connectFailTitleTv", 30000)).getText().toString());
        host.play("tap helpTv");
        assertTrue(host.played());
        host.runFor(1000);
        assertTrue(shadowOf(Host.shownPage()).getLastLoadedUrl().endsWith(":18080/faq?gameinfo=4430BE42902F26A7FE9301BA77F86DC29F87CC5FCB769F1965"
                + "BDC691092A870B603A6CCA004EA25694DF954B226FD41253EE03060AE14CDD08B9F06B1FA29F58AA95D7239A9BF30D1888F63C74ABC587E6A464598A81C2130A8E830D56CE5A51"));
        assertNull(host.printed("page not loaded"));
    }
}
