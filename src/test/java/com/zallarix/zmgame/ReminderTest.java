/*
 * Checks the backup reminder toast against Robolectric's shadow clock. The clock is moved forward,
 * not waited on, and the looper is run afterwards so the timed reminders can fire.
 */
package com.zallarix.zmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class ReminderTest extends GameTest {
    static final String REMINDER = "Remember to back up your save to the cloud.";

    /** 90 minutes after login, and again 4 hours after it, the game reminds the player to back up the save. */
    @Test
    public void remindsAfter90MinutesAnd4Hours() throws Exception {
        zmLoginOwned();
        host.runFor(3000);
        // This is one minute short of the 90-minute mark, so the toast must not have shown yet.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(89));
        host.runFor(1000);
        assertFalse(ShadowToast.showedToast(REMINDER));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertTrue(host.await("toast: " + REMINDER, 3000));
        int shown = ShadowToast.shownToastCount();
        // 90 plus 150 minutes makes the 4 hours, so exactly one more toast must be counted after
        // the first.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(150));
        host.runFor(1000);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(REMINDER, ShadowToast.getTextOfLatestToast());
    }
}
