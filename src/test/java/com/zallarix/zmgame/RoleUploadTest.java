package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RoleUploadTest extends GameTest {
    /** The game's roles go to the store channel's SDK; the default channel takes no role and says so. */
    @Test
    public void rolesGoToTheDefaultChannel() {
        host = Host.launch("uploadRoleInfo 1001 5 hero;uploadRoleInfo 1002 12 mage");
        assertTrue(host.await("action: uploadRoleInfo 1002", 10000));
        host.runFor(500);
        assertEquals(List.of("ChannelTAG =defChannel; msg =uploadRoleInfo", "upload role fail",
                        "ChannelTAG =defChannel; msg =uploadRoleInfo", "upload role fail"),
                ShadowLog.getLogsForTag("zmgamesdk").stream().map(log -> log.msg)
                        .filter(msg -> msg.contains("uploadRoleInfo") || msg.startsWith("upload role")).toList());
    }
}
