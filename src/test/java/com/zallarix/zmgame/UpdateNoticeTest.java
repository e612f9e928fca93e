package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;

public class UpdateNoticeTest extends GameTest {
    /**
     * A newer version published: the auto login offers the update (/update_info), whose page opens
     * outside the game; after the next login the announcement shows (/notice).
     */
    @Test
    public void updateOfferedThenAnnouncementShown() {
        server.server.login.publish(2, 0);
        server.server.login.announce(0, "Maintenance", "The servers rest on Monday.");
        host = Host.launch("autoLogin;await onAutoLoginNoAccount;guestLogin");
        host.play("tap updateTv;tap agreeTv");
        assertTrue(host.await("ZMGameNative.onGuestLoginSuccess()", 30000));
        assertTrue(host.printed("opened outside the game").contains("/download/m2csm-2.apk"));
        host.runFor(2000);
        assertEquals("The servers rest on Monday.", ((TextView) Host.findShown("contentTv")).getText().toString());
    }
}
