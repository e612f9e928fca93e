package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;

public class RenameTest extends GameTest {
    /**
     * The account page shows the temporary name the server gave; the player renames twice, first
     * from the temporary name (0x40F, after a name too short), then as a named player (0x4A1).
     */
    @Test
    public void renameFromTemporaryThenAgain() throws Exception {
        zmLoginOwned().play("tap iv_float_logo;tap iv_float_logo;tap rl_account");
        assertEquals("Name:Player" + server.server.uidOf(PHONE), name());
        host.play("tap ivModifyName;type et_content ab;tap confirmTv");
        assertTrue(host.await("toast: The nickname must be 6 to 14 characters long.", 20000));
        host.play("type et_content Hero2024;tap confirmTv;tap confirmTv");
        assertEquals("Name:Hero2024", name());
        host.play("tap ivModifyName;type et_content Knight77;tap confirmTv;tap confirmTv");
        assertEquals("Name:Knight77", name());
    }

    private String name() {
        assertTrue(host.played());
        host.runFor(1500);
        return ((TextView) Host.findShown("nameTv")).getText().toString().replace(" ", "");
    }
}
