package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class PermissionTest extends GameTest {
    /**
     * The player denies the phone state permission: the game says it cannot start without it and
     * asks again; the system no longer asks, so the game offers the settings page, and once the
     * player allowed it there and comes back, the game starts (the server hears of its launch).
     */
    @Test
    public void deniedPermissionLeadsToSettings() {
        Host.denied.add("android.permission.READ_PHONE_STATE");
        host = Host.launch("");
        assertEquals("The game cannot start without the phone state permission.",
                ((TextView) host.awaitShown("message", 10000)).getText().toString());
        host.play("tap button1");
        assertTrue(host.played());
        assertNotNull(host.awaitShown("Please allow storage access in Settings.", 10000));
        host.play("tap Go to settings");
        assertTrue(host.played());
        assertTrue(host.await("opened outside the game: Intent { act=android.settings.APPLICATION_DETAILS_SETTINGS", 5000));

        assertTrue(server.server.stats.reports("\ta_start_m2csm_5.2\t").isEmpty());
        // In the settings the player allows it, and comes back to the game.
        Host.denied.clear();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        host.play("home;return");
        assertTrue(host.played());
        for (int i = 0; i < 50 && server.server.stats.reports("\ta_start_m2csm_5.2\t").isEmpty(); i++) {
            host.runFor(200);
        }
        assertEquals(1, server.server.stats.reports("\ta_start_m2csm_5.2\t").size());
        assertNull(Host.findShown("message"));
    }
}
