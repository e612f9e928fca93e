package com.zallarix.zmgame;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine schedules notifications through the game's alarm creator; each is posted when due. */
public class NotificationTest extends GameTest {
    @Test
    public void scheduledNotificationsArePosted() {
        host = Host.launch("AlarmCreator.createNotificationAlarm daily \"Come back\" 7 +1000;"
                + "AlarmCreator.createNotificationAlarm daily Harvest 8 +2000");

        assertTrue(host.await("[player] notification: ZM Game: Come back", 20000));
        assertTrue(host.await("[player] notification: ZM Game: Harvest", 5000));
    }
}
