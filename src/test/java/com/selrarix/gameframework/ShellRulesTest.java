/*
 * Checks shell rules with Robolectric without starting the game: the text field's length and
 * character filters, the screen-on flag in default mode, the two-press back exit, and how a second
 * alarm with the same badge replaces the first. Each test builds its own field, activity or alarm
 * creator, and runs posted main-looper work with idle or idleFor before asserting.
 */
package com.selrarix.gameframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The rules the shell's jobs rest on, without launching the game. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
    /** The keyboard's field, as showKeyboard sets it up, typed into a character at a time. */
    private static String typed(int maxLength, String allowed, String keys) {
        // Builds a fresh field with the filters set as in the named method, so each call starts
        // empty.
        TextInputWidget field = new TextInputWidget(RuntimeEnvironment.getApplication(), null);
        field.setFilters(maxLength, allowed, false);
        // Appending one code point at a time runs the filters once per character and keeps a
        // surrogate pair together in a single append.
        keys.codePoints().forEach(c -> field.getText().append(new String(Character.toChars(c))));
        return field.getText().toString();
    }

    @Test
    public void keyboardKeepsToItsLength() {
        // With limit 5, "heroics" keeps its first five characters "heroi"; the later keys are
        // dropped, not shifted in.
        assertEquals("heroi", typed(5, null, "heroics"));
        assertEquals("h", typed(1, null, "hero"));
        // A character beyond U+FFFF counts once.
        assertEquals("\uD83D\uDE00ab", typed(3, null, "\uD83D\uDE00abc"));
        // A paste keeps to it too, and a word the keyboard replaces at the limit gives way to the new one.
        TextInputWidget field = new TextInputWidget(RuntimeEnvironment.getApplication(), null);
        field.setFilters(5, null, false);
        field.getText().append("her");
        // Appending "oics" onto "her" keeps only "oi", so a paste is trimmed to fit rather than
        // refused whole.
        field.getText().append("oics");
        assertEquals("heroi", field.getText().toString());
        // Replacing positions 3 to 5 ("oi") with "ic" leaves the length at 5, so the replacement
        // is accepted at the limit.
        field.getText().replace(3, 5, "ic");
        assertEquals("heric", field.getText().toString());
    }

    @Test
    public void keyboardTakesOnlyTheAllowedCharacters() {
        // A null allowed set lets every character through; with a set, other characters are
        // dropped and the rest keep their order.
        assertEquals("123", typed(10, "0123456789", "1a2b3"));
        // The emoji in the allowed set passes whole while x and y are dropped.
        assertEquals("\uD83D\uDE00", typed(10, "\uD83D\uDE00", "x\uD83D\uDE00y"));
    }

    @Test
    public void defaultScreenModeLetsTheScreenSleep() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().get();
        activity.setScreenModeDefault();
        // Runs any work posted to the main looper before the window flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().get();
        activity.handleUnhandledBackButton();
        // No message was set, so the first press shows the default text.
        assertEquals("Exit App?", ShadowToast.getTextOfLatestToast());
        activity.handleUnhandledBackButton();
        // The 50 ms lets posted work run; the second press within the window leaves without a
        // second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backAfterTwoSecondsAsksAgain() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().get();
        activity.setConfirmExitMessage("Leave the game?");
        activity.handleUnhandledBackButton();
        // Letting 2000 ms pass ends the window, so the next press asks again and shows the message
        // set above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.handleUnhandledBackButton();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Leave the game?", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondAlarmWithTheSameBadgeReplacesTheFirst() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmCreator alarms = new AlarmCreator(app, "com.zallarix.zmgame.PKActivity", android.R.drawable.ic_dialog_info);
        // Arguments are tag, text, badge and delay in ms; two of the three calls share badge 3, so
        // only two alarms stay scheduled.
        alarms.createNotificationAlarm("daily", "Come back", 3, 1000);
        alarms.createNotificationAlarm("daily", "Harvest", 3, 2000);
        alarms.createNotificationAlarm("daily", "Raid", 4, 3000);
        ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(2, alarmManager.getScheduledAlarms().size());

        // Firing the first scheduled alarm posts notification 3 carrying the later text "Harvest"
        // and number 3, the badge.
        alarmManager.fireAlarm(alarmManager.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals("Harvest", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, posted.number);
    }
}
