/*
 * Removes three codes from the test server's function list before logging in, then opens the float
 * menu and checks which entries show.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class FloatMenuTest extends GameTest {
    /** For the owner, the float logo opens the menu, whose entries are those the login reply's function_list names. */
    @Test
    public void menuFollowsFunctionList() throws Exception {
        // This is the server's own list, so removing codes here changes what the login reply
        // names.
        List<String> functions = server.server.login.functions;
        functions.removeAll(List.of("arc", "frm", "sha"));
        zmLoginOwned().play("tap iv_float_logo;tap iv_float_logo;tap rl_more;wait 500");
        assertTrue(host.played());
        for (String entry : List.of("Achievements", "Help", "Raffle")) {
            assertNotNull(Host.findShown(entry));
        }
        assertNotNull(Host.findShown("rl_account"));
        assertNotNull(Host.findShown("rl_friend"));
        // These three are expected hidden after the three codes were removed.
        assertNull(Host.findShown("rl_archive"));
        assertNull(Host.findShown("rl_share"));
        assertNull(Host.findShown("Forum"));
    }
}
