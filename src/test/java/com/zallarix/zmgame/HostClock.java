package com.zallarix.zmgame;

import android.os.SystemClock;
import java.time.Duration;
import java.time.Instant;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's clock as a device keeps it (for the start and the tests that name it in @Config):
 * SystemClock.sleep waits in real time instead of moving Robolectric's shared clock at once, and
 * while follow() runs, that clock moves with the wall clock. So the program's waits and timeouts
 * last as long as on a device, and a reply that comes in time is taken.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostClock extends ShadowPausedSystemClock {
    private static volatile Thread follower;

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Moves the clock with the wall clock from now until stop(), also after a test has moved it
     * ahead (a frozen clock would hold back the frames, and with them the main thread's messages).
     */
    static void follow() {
        follower = new Thread(() -> {
            for (long last = Instant.now().toEpochMilli(); follower == Thread.currentThread(); sleep(2)) {
                long now = Instant.now().toEpochMilli();
                if (now > last) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
                    last = now;
                }
            }
        }, "host clock");
        follower.setDaemon(true);
        follower.start();
    }

    static void stop() {
        follower = null;
    }
}
