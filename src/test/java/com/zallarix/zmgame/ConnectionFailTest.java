package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;

public class ConnectionFailTest extends GameTest {
    /** With the server down from the start, no identity code comes, and logging in ends on the connection-failure page. */
    @Test
    public void serverDownShowsFailurePage() {
        server.server.stop();
        zmLogin(PHONE, PASSWORD);
        assertTrue(host.played());
        host.runFor(3000);
        assertEquals("Connection failed", ((TextView) host.awaitShown("connectFailTitleTv", 10000)).getText().toString());
    }
}
