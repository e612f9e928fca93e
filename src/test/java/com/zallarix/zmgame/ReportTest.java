package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import zmserver.OtherPlayer;

/** From the chat, the player reports a friend for one of the friend's two messages; the server keeps the report. */
public class ReportTest extends GameTest {
    @Test
    public void reportAFriend() throws Exception {
        OtherPlayer bob = friend("13800000002", "Bob");
        bob.chat(gameUid(), "[\"Good game\"]");
        bob.chat(gameUid(), "[\"Buy gold at my site\"]");
        zmLoginOwned();
        host.play(FRIEND_PANEL + "tap Bob;tap tv_report;tap rb_report_third;tap cb_report_msg;tap tv_report_submit");
        assertTrue(host.await("toast: The report was sent.", 15000));
        assertEquals(List.of(gameUid() + " reported " + bob.uid() + " (reason 14): [\"Buy gold at my site\"]"), server.server.friends.reports);
    }
}
