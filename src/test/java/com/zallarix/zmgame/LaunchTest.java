package com.zallarix.zmgame;

import static org.junit.Assert.assertNotNull;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: the launcher activity, through the engine stand-in's ZMGame, initialises the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostClock.class)
public class LaunchTest {
    @Test
    public void launchInitialisesSdk() {
        // initSDK asks for the phone state permission first; the host allows it.
        Host host = Host.launch();
        host.runFor(100);

        assertNotNull(SDKCore.getInstance());
        assertNotNull(FloatMenuManager.getInstance().getMenuPanel());
        host.close();
    }
}
