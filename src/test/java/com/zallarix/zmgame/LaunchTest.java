package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The start: the launcher activity, through the engine stand-in's ZMGame, initialises the SDK. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchInitialisesSdk() {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // initSDK asks for the phone state permission first; the player allows it.
        StartGame.allowPermissions(controller.get(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));

        assertNotNull(SDKCore.getInstance());
        assertNotNull(FloatMenuManager.getInstance().getMenuPanel());
        controller.pause().stop().destroy();
    }
}
