package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import org.junit.Test;
import zmserver.NodeChannel;
import zmserver.OtherPlayer;

public class SettingsTest extends SavesTest {
    static final String OFF = "{\"337\":\"312;\"}";
    static final String ON = "{\"337\":\"\"}";

    /**
     * The player turned automatic sync off on another device; the game learns it at login (0x20A)
     * and checks no saves. In the settings panel the player turns it on and off again (0x44A), and
     * the next login, on the other device, is told it is off.
     */
    @Test
    public void autoSyncKeptOverLogins() throws Exception {
        localSave("level 3", System.currentTimeMillis());
        server.zmAccount(PHONE, PASSWORD);
        try (OtherPlayer device = otherDevice()) {
            assertEquals(ON, device.receive(0x20A).readUtf8String());
            device.send(new NodeChannel.Frame(0x44A).str(OFF));
            assertEquals(OFF, device.receive(0x44A).readUtf8String());
        }
        zmLoginOwned();
        assertTrue(host.play(UploadTest.PANEL).played());
        assertNull(Host.findShown("tv_progress_lable"));
        CheckBox autoSync = (CheckBox) Host.findShown("cb_auto_sync");
        assertFalse(autoSync.isChecked());
        assertTrue(host.play("tap rl_auto_sync_check_label").played());
        host.runFor(1500);
        assertTrue(autoSync.isChecked());
        assertTrue(host.play("tap rl_auto_sync_check_label").played());
        host.runFor(1500);
        assertFalse(autoSync.isChecked());
        try (OtherPlayer device = otherDevice()) {
            assertEquals(OFF, device.receive(0x20A).readUtf8String());
        }
    }

    /** The game's account logged in on another device of the player's. */
    private OtherPlayer otherDevice() throws Exception {
        OtherPlayer device = new OtherPlayer(System.getProperty("zm.server.host", "127.0.0.1"));
        assertEquals(0, device.zmLogin(PHONE, PASSWORD));
        return device;
    }
}
